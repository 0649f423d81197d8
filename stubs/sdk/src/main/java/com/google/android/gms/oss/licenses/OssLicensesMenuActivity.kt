// Stand-in for the open-source licence screens (play-services-oss-licenses, not served): a plain
// screen that shows the licences of the libraries that the app uses.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

open class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "AndroidX, Material Components, Dagger/Hilt, Retrofit, OkHttp, Gson, Kotlin, Tink, ZXing: Apache License 2.0"
        })
    }
}

class OssLicensesActivity : OssLicensesMenuActivity()
