// Stand-in for the app-update SDK (not served): its update prompt. "Update" answers RESULT_OK,
// "Remind later" and back answer RESULT_CANCELED.
package yj

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class UpdatePromptActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "A new version is available." })
            addView(Button(context).apply { text = "Update"; setOnClickListener { setResult(RESULT_OK); finish() } })
            addView(Button(context).apply { text = "Remind later"; setOnClickListener { finish() } })
        })
    }
}
