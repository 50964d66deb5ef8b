/*
 * Verifies a license key: its Base64 text is RSA-decrypted with a public key loaded from the
 * "publickey" asset, and the result must contain the app's package name. Failure surfaces only as
 * an exception, and check reloads the key on each call.
 */
package com.pritador.instalib.utils

import android.app.Application
import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class CheckLicenseUtils {
    companion object {
        // The license key is the package name encrypted with the private key matching the bundled public key
        fun check(application: Application, licenseKey: String) {
            val cipher = Cipher.getInstance("RSA")
            val publicKey = getPublic(application)
            val packageName = application.packageName

            cipher.init(Cipher.DECRYPT_MODE, publicKey)
            // Malformed Base64, or a key encrypted for another key pair, can throw here before the
            // package check runs.
            val output = cipher.doFinal(Base64.decode(licenseKey, Base64.DEFAULT))
            val result = String(output).trim()

            // This uses contains, not equals: decrypted text "com.example.app;extra" passes for
            // package com.example.app.
            if (!result.contains(packageName)) {
                throw RuntimeException("Your license key is not valid.")
            }
        }

        @Throws(Exception::class)
        fun getPublic(application: Application): PublicKey {
            val assetManager = application.resources.assets
            val inputStream = assetManager.open("publickey")
            val keyBytes = ByteArray(inputStream.available())
            inputStream.read(keyBytes)
            inputStream.close()
            // generatePublic expects X.509-encoded key bytes and throws on anything else.
            val spec = X509EncodedKeySpec(keyBytes)
            val kf = KeyFactory.getInstance("RSA")
            return kf.generatePublic(spec)
        }
    }
}
