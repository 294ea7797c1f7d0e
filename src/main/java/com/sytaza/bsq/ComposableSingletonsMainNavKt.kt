package com.sytaza.bsq

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.sytaza.bsq.layout.cash.ExchangeHistoryPage
import com.sytaza.bsq.layout.cash.ExchangePage
import com.sytaza.bsq.layout.mine.AboutPage
import com.sytaza.bsq.layout.mine.FeedbackPage
import com.sytaza.bsq.layout.mine.FavoriteTimbrePage
import com.sytaza.bsq.layout.mine.HelpContentPage
import com.sytaza.bsq.layout.mine.HelpPage
import com.sytaza.bsq.layout.mine.InvitePage
import com.sytaza.bsq.layout.mine.ProfilePage
import com.sytaza.bsq.layout.mine.SettingPage
import com.sytaza.bsq.layout.mine.UnlockedTimbrePage
import com.sytaza.bsq.layout.payment.VipPaymentPage
import com.sytaza.bsq.layout.webview.WebPage

// Navigation destinations; missing route arguments fall back to empty strings
object `ComposableSingletons$MainNavKt` {
    /**
     * Routes without arguments ignore the back stack entry. Each lambda is built once and shared
     * by every visit to its route.
     */
    internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            HelpPage()
        }

    /**
     * An absent "id" reaches HelpContentPage as an empty string, never null, so the page has to
     * handle "" itself.
     */
    internal val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            val argId: String? = navBackStackEntry.arguments?.getString("id")
            HelpContentPage(contentId = argId ?: "")
        }

    internal val lambda_3: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            ExchangePage()
        }

    internal val lambda_4: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            ExchangeHistoryPage()
        }

    internal val lambda_5: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            VipPaymentPage()
        }

    internal val lambda_6: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            UnlockedTimbrePage()
        }

    internal val lambda_7: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            FavoriteTimbrePage()
        }

    internal val lambda_8: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            SettingPage()
        }

    internal val lambda_9: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            AboutPage()
        }

    internal val lambda_10: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            FeedbackPage()
        }

    internal val lambda_11: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            InvitePage()
        }

    /**
     * "action" is optional for this route. ProfilePage gets "" when the route leaves it out.
     */
    internal val lambda_12: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            val argAction: String? = navBackStackEntry.arguments?.getString("action")
            ProfilePage(action = argAction ?: "")
        }

    /**
     * Same as lambda_14 except showFlag is false. "url" and "title" are read separately, so either
     * can arrive empty while the other is set.
     */
    internal val lambda_13: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            val argUrl: String? = navBackStackEntry.arguments?.getString("url")
            val argTitle: String? = navBackStackEntry.arguments?.getString("title")
            WebPage(
                file = false,
                url = argUrl ?: "",
                title = argTitle ?: ""
            )
        }

    /**
     * Differs from lambda_13 only by showFlag = true. Keep the two in step when WebPage's
     * parameters change.
     */
    internal val lambda_14: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            val argUrl: String? = navBackStackEntry.arguments?.getString("url")
            val argTitle: String? = navBackStackEntry.arguments?.getString("title")
            WebPage(
                file = true,
                url = argUrl ?: "",
                title = argTitle ?: ""
            )
        }
}
