/*
 * Holds the content lambdas for the app's navigation destinations, each typed to fit Navigation
 * Compose's destination content slot: an AnimatedContentScope receiver plus the NavBackStackEntry
 * being shown. Each lambda renders one page and holds no state of its own, so they can be
 * registered in any order. Only a few read route values from the entry's arguments bundle:
 * helpContentPage reads "id", profilePage reads "action", and the two web lambdas read "url" and
 * "title". Both web lambdas call the same WebPage and differ only in the file flag.
 */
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
object MainNavComposables {
    /**
     * HelpPage takes no parameters, so nothing is read from the back stack entry. Any route
     * arguments present are ignored.
     */
    internal val helpPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            HelpPage()
        }

    /**
     * The arguments bundle itself may be null, and the "id" key may be absent. Either case gives
     * contentId "" rather than a crash. For example, an "id" of "faq1" passes "faq1", while a
     * route reached without it passes "", so HelpContentPage must cope with an empty id.
     */
    internal val helpContentPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            HelpContentPage(contentId = navBackStackEntry.arguments?.getString("id") ?: "")
        }

    /**
     * Like the other argument-free pages, ExchangePage gets everything it shows from elsewhere.
     * Adding a route argument later means reading it here from navBackStackEntry.arguments.
     */
    internal val exchangePage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            ExchangePage()
        }

    internal val exchangeHistoryPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            ExchangeHistoryPage()
        }

    internal val vipPaymentPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            VipPaymentPage()
        }

    /**
     * UnlockedTimbrePage and FavoriteTimbrePage are separate destinations with identical wiring.
     * Neither reads the back stack entry.
     */
    internal val unlockedTimbrePage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            UnlockedTimbrePage()
        }

    internal val favoriteTimbrePage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            FavoriteTimbrePage()
        }

    internal val settingPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            SettingPage()
        }

    internal val aboutPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            AboutPage()
        }

    /**
     * FeedbackPage receives no route input, so every entry to this destination renders the same
     * starting state.
     */
    internal val feedbackPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            FeedbackPage()
        }

    internal val invitePage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            InvitePage()
        }

    /**
     * "action" is handled the same way as "id" above. A missing key or a null bundle yields "", so
     * ProfilePage sees an empty action instead of null.
     */
    internal val profilePage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            ProfilePage(action = navBackStackEntry.arguments?.getString("action") ?: "")
        }

    /**
     * Same as webFilePage except file is false. "url" and "title" are read separately, so either
     * can arrive empty while the other is set.
     */
    internal val webPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            WebPage(
                file = false,
                url = navBackStackEntry.arguments?.getString("url") ?: "",
                title = navBackStackEntry.arguments?.getString("title") ?: ""
            )
        }

    /**
     * Differs from webPage only by file = true. Keep the two in step when WebPage's
     * parameters change.
     */
    internal val webFilePage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { navBackStackEntry: NavBackStackEntry ->
            WebPage(
                file = true,
                url = navBackStackEntry.arguments?.getString("url") ?: "",
                title = navBackStackEntry.arguments?.getString("title") ?: ""
            )
        }
}
