// Stand-in for the sign-in SDK (not served): the screen that asks for the quick-unlock PIN or
// biometrics. The quick-unlock prompt comes with the sign-in screens; here it is a plain screen.
package com.zoho.authentication.activities

import androidx.appcompat.app.AppCompatActivity

open class AuthenticationActivity : AppCompatActivity()
