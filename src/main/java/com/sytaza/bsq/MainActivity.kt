/*
 * Hosts the Compose UI. MainActivity pulls the login, authorization and alert models from Koin and
 * passes them to MainLayout, which builds a scaffold with a cropped background image, a bottom
 * bar, a top-placed snackbar and the navigation host. The start route depends on whether the
 * authorization token is null. onStart checks it once, and MainLayout checks it again each time
 * the token changes. Activity results go to the login model.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController

class MainActivity : ComponentActivity() {
    /**
     * These are resolved eagerly when the activity is constructed, so Koin must already be started
     * by then.
     */
    private val loginModel: LoginModel = getKoin().get()
    val userAuthorizationModel: User.AuthorizationModel = getKoin().get()
    val alertModel: App.AlertModel = getKoin().get()

    /**
     * It only takes effect while a token exists. With a null token, MainLayout uses Login whatever
     * this holds.
     */
    var startDestination = "Home"

    override fun onStart() {
        super.onStart()
        // This reads a single snapshot: a null token picks Login, and any other value picks Home.
        startDestination = if (userAuthorizationModel.token.value == null) "Login" else "Home"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded unfiltered, with the raw request code, result code and intent.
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


/**
 * Recomposes whenever the alert model's snackbar host state or the token flow emits a new value.
 */
@Composable
fun MainLayout(
    modifier: Modifier = Modifier,
    alertModel: App.AlertModel,
    authorizationModel: User.AuthorizationModel,
    startDestination: String
) {
    // The bottom bar and MainHost share one controller, so both drive the same back stack.
    val navController = rememberNavController()
    val snackbarHostState by alertModel.snackbarHostState.collectAsState()
    val token by authorizationModel.token.collectAsState()
    // The background is painted on the scaffold and the container is transparent, so the image
    // shows behind every screen.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painter = painterResource(id = R.mipmap.background_home),
                contentScale = ContentScale.Crop
            ),
        bottomBar = {
            MainBottom(navController = navController, startDestination = MainDestination.Home)
        },
        snackbarHost = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Moves the snackbar from its default bottom slot to the top centre, below the
                // status bar and 80dp lower. The full-size Box lets it align there.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .statusBarsPadding()
                        .offset(y = 80.dp),
                    snackbar = MainActivityComposables.snackbar
                )
            }
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        // Without a token the user is sent to the login screen first
        MainHost(
            modifier = modifier
                .padding(innerPadding),
            navController = navController,
            startDestination = if (token != null) startDestination else "Login"
        )
    }
}
