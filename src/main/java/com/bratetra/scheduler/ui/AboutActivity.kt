/*
 * Shows the about screen. It sets up the shared theme, menu and navigation, then fills in a
 * build-info line from the package's version name and code, and shows an HTML-formatted link text.
 */
package com.bratetra.scheduler.ui

import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.bratetra.scheduler.R

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_about)
        UiTheme.apply(this)
        AppMenu.wire(this)
        Navigation.wire(this)

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.tvBuildInfo).text = getString(
            R.string.build_info,
            packageInfo.versionName ?: "unknown",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and up the long version code is narrowed to Int, which keeps only its
                // low 32 bits.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            },
        )
        findViewById<TextView>(R.id.tvEulaLink).apply {
            text = HtmlCompat.fromHtml(
                getString(R.string.about_eula_placeholder_link),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
            // Without this movement method the anchors produced by fromHtml would render but not
            // respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
