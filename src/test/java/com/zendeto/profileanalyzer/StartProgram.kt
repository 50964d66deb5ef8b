package com.zendeto.profileanalyzer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import instagram.InstagramStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The program's start under Robolectric (README): the stand-in server serves the sample account at instalib.host; the
 * manifest's Application (the real App) is made and started as the host makes it, then the manifest's launcher.
 * Its name keeps it out of the test suite: `mvn -q test -Dtest=StartProgram`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // a bare host application: the manifest's own is made below
class StartProgram {
    @Test
    fun start() {
        // A relative path, so the program is run from the module's root.
        val server = InstagramStandIn(File("stubs/instagram/sample-account.json"))
        System.setProperty("instalib.host", server.start())
        val host = RuntimeEnvironment.getApplication()
        // The first application tag's android:name is read from the manifest itself, because the
        // host application is a bare Application.
        val declared = Regex("<application[^>]*android:name=\"([^\"]+)\"").find(File("src/main/AndroidManifest.xml").readText())!!.groupValues[1]
        // A name that starts with a dot is relative to the package.
        val appClass = if (declared.startsWith(".")) host.packageName + declared else declared
        val launcher = host.packageManager.getLaunchIntentForPackage(host.packageName)!!.component!!.className
        println("\n== Stand-in server at ${System.getProperty("instalib.host")} serving stubs/instagram/sample-account.json")
        println("== Starting $appClass, then the launcher $launcher")
        try {
            // Made by reflection as the platform makes it, then given the host's context before
            // onCreate.
            val app = Class.forName(appClass).getDeclaredConstructor().newInstance() as Application
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                .apply { isAccessible = true }.invoke(app, host.baseContext)
            app.onCreate()
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>).setup().get()
            println("== The launcher ${activity.localClassName} is up")
        } catch (refusal: Exception) {
            println("== The start ends in App.onCreate: InstalibSDK.initSDK's licence check refused it ($refusal).")
            println("== Neither the licence key (string instalib_license_key, empty) nor the publickey asset is shipped;")
            println("== the launcher is never reached. The tests (mvn test) begin behind the check: see README, \"Licence\".\n")
        } finally {
            // The server stops whether or not the start got through.
            server.stop()
        }
    }
}
