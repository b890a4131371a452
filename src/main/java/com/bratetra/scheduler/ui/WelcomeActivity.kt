/*
 * Shows the first onboarding screen, or jumps to the home screen once onboarding is recorded as
 * done. The word "EULA" in the screen's text becomes a tappable link that opens the agreement
 * address, and the button hands off to the permissions step, closing this screen.
 */
package com.bratetra.scheduler.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        if (AppPrefs.onboardingCompleted(this)) {
            startActivity(Intent(this, HomeActivity::class.java))
            // Finishing keeps this screen off the back stack, so Back from home does not return
            // here.
            finish()
            return
        }
        setContentView(R.layout.activity_welcome)
        UiTheme.apply(this)
        val tvEula = findViewById<TextView>(R.id.tvWelcomeEula)
        val full = getString(R.string.welcome_eula_link_text)
        val phrase = "EULA"
        // If the localized text lacks "EULA", indexOf gives -1 and the text is shown unlinked; for
        // "Read the EULA" the span covers 9 to 13.
        val start = full.indexOf(phrase)
        val span = SpannableString(full)
        if (start >= 0) {
            span.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(EULA_URL)))
                    }
                },
                start,
                start + phrase.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        tvEula.text = span
        // Without this movement method the ClickableSpan never receives taps.
        tvEula.movementMethod = LinkMovementMethod.getInstance()
        findViewById<Button>(R.id.btnGetStarted).setOnClickListener {
            startActivity(PermissionsActivity.onboardingIntent(this))
            // Closing here means Back from the permissions step does not reopen this screen.
            finish()
        }
    }

    companion object {
        private const val EULA_URL = "https://eula.example/"
    }
}
