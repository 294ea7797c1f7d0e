package com.sytaza.bsq

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.sytaza.bsq.context.App
import com.sytaza.bsq.context.User
import com.sytaza.bsq.layout.login.LoginModel
import com.sytaza.bsq.ui.theme.AndroidTheme
import org.koin.android.ext.android.getKoin

class MainActivity : ComponentActivity() {
    /**
     * Resolved eagerly when the activity is constructed, so Koin must already be started by then.
     */
    private val loginModel: LoginModel = getKoin().scopeRegistry.rootScope.get()
    val userAuthorizationModel: User.AuthorizationModel = getKoin().scopeRegistry.rootScope.get()
    val alertModel: App.AlertModel = getKoin().scopeRegistry.rootScope.get()

    /**
     * A plain var, not Compose state: later assignments do not recompose, so MainLayout sees
     * whatever value the content lambda reads when it runs.
     */
    var startDestination = "Home"

    override fun onStart() {
        super.onStart()
        // A null token sends the user to Login, any other value to Home.
        startDestination = if (userAuthorizationModel.token.value == null) "Login" else "Home"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result, whatever its request code, is passed on to loginModel.
        loginModel.registerQQActivityResult(
            requestCode = requestCode,
            resultCode = resultCode,
            data = data,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            AndroidTheme {
                MainLayout(
                    modifier = Modifier.fillMaxSize(),
                    alertModel = alertModel,
                    authorizationModel = userAuthorizationModel,
                    startDestination = startDestination
                )
            }
        }
    }
}
