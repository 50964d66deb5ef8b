#!/bin/bash
# Android build step for Maven (run by exec-maven-plugin at generate-sources).
#  - unpacks every AAR that Maven resolved (lists written by maven-dependency-plugin
#    build-classpath into target/aars/{main,test}.txt): classes.jar (+ libs/*.jar) of
#    runtime-scope AARs into target/classes, of test-only AARs into target/test-classes;
#  - runs aapt (v1, Debian package aapt) on the app's res + every AAR's res against
#    framework-res.apk (Debian package android-framework-res): R.java for the app
#    package and each AAR package (--extra-packages), and target/resources.ap_;
#  - compiles the R.java files into target/classes;
#  - writes com/android/tools/test_config.properties for Robolectric.
# Needs: apt-get install -y aapt android-framework-res unzip   (and perl, javac)
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?target dir}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

UNPACK=$TARGET/aars/unpacked
GEN_R=$TARGET/generated-sources/r
R_CLASSES=$TARGET/r-classes
CONFIG_DIR=$TARGET/generated-test-resources/android/com/android/tools
rm -rf "$UNPACK" "$GEN_R" "$R_CLASSES"
mkdir -p "$UNPACK" "$GEN_R" "$R_CLASSES" "$CONFIG_DIR" "$TARGET/classes" "$TARGET/test-classes"

# AAR lists (colon-separated paths), in Maven's classpath order (direct dependencies first)
read_list() { [ -f "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t MAIN_AARS < <(read_list "$TARGET/aars/main.txt")
mapfile -t ALL_AARS < <(read_list "$TARGET/aars/test.txt")

unpack_aar() { # aar, classes destination
  local aar=$1 dest=$2 dir
  dir=$UNPACK/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # everything, META-INF/*.kotlin_module included (kotlinc needs them for top-level functions)
    unzip -q -o "$jar" -d "$dest"
  done
}

# AAR res/values files are written for aapt2; rewrite the bits aapt v1 rejects:
#  <id name="x"/>                          -> <item type="id" name="x"/>
#  <attr format="float" name="android:x"/>  -> <attr name="android:x"/>  (framework attrs may not be redefined)
# and in layouts etc.: "@id/x" -> "@+id/x" (aapt v1 rejects a reference to an id not yet declared)
fix_res_for_aapt1() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

RES_ARGS=()
PACKAGES=()
declare -A IS_MAIN=()
for aar in "${MAIN_AARS[@]}"; do
  IS_MAIN[$aar]=1
  unpack_aar "$aar" "$TARGET/classes"
  dir=$UNPACK/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fix_res_for_aapt1 "$dir/res"
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
  fi
done
for aar in "${ALL_AARS[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] || unpack_aar "$aar" "$TARGET/test-classes"
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")

# The app's res first: with --auto-add-overlay the first -S dir wins.
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN_R" -F "$TARGET/resources.ap_"

find "$GEN_R" -name R.java > "$TARGET/aars/r-sources.txt"
# ~40 R.java of ~37k lines each: C1-only JIT and no annotation processing make this ~40% faster
"$JAVAC" -nowarn -encoding UTF-8 --release 11 -proc:none -g:none -J-XX:TieredStopAtLevel=1 \
  -d "$R_CLASSES" @"$TARGET/aars/r-sources.txt"
cp -r "$R_CLASSES"/. "$TARGET/classes/"

APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
# Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys;
# assets are read from the .ap_ (aapt -A), not from a directory.
{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$TARGET/resources.ap_"
  echo "android_custom_package=$APP_PACKAGE"
} > "$CONFIG_DIR/test_config.properties"

echo "android-resources: ${#MAIN_AARS[@]} runtime AARs, $((${#ALL_AARS[@]} - ${#MAIN_AARS[@]})) test-only AARs, $(wc -l < "$TARGET/aars/r-sources.txt") R.java (app + AAR packages)"
