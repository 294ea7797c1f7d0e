/*
 * Shows the profile editing screen, either as first-time setup (action "init") or as a later edit.
 * ProfilePage waits until the model's principal is loaded, then hands a copy to EditPage. EditPage
 * keeps that copy as local state, and each field replaces it with an updated copy through its
 * callback. The save button sends the edited entity back through onUpdate. ProfilePage's onUpdate
 * persists it, updates the model, navigates and shows a toast. AvatarField uploads a picked image
 * before reporting its Uri, so the entity only ever holds an uploaded address.
 */
package com.sytaza.bsq.layout.mine

import android.content.ClipData
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil3.compose.rememberAsyncImagePainter
import com.sytaza.bsq.R
import com.sytaza.bsq.api.ApiClient
import com.sytaza.bsq.api.UserPrincipalEntity
import com.sytaza.bsq.context.User
import com.sytaza.bsq.ui.AvatarImage
import com.sytaza.bsq.ui.LocalNavController
import com.sytaza.bsq.ui.WheelDatePicker
import com.sytaza.bsq.ui.noRippleClickable
import com.sytaza.bsq.ui.rememberOssUpload
import com.sytaza.bsq.ui.safeNavigate
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Renders the form and keeps all edits local until save; the action string picks the title,
 * top-bar buttons, invite field and button label, with "init" as the setup case.
 */
@Composable
fun EditPage(
    modifier: Modifier = Modifier,
    action: String,
    state: UserPrincipalEntity,
    onUpdate: suspend (UserPrincipalEntity) -> Unit
) {
    val navController = LocalNavController.current
    val scope = rememberCoroutineScope()

    // The remember has no key, so only the state from the first composition is used; a later state
    // argument does not reset the edits.
    val edit = remember {
        mutableStateOf(state)
    }

    Column(
        modifier = modifier.padding(start = 10.dp, end = 10.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // During setup there is no back button, only "skip"; when editing there is only "back".
        CenterAlignedTopAppBar(
            title = {
                Text(if (action == "init") "完善个人信息" else "修改个人信息")
            },
            navigationIcon = {
                if (action != "init") {
                    Text("返回", modifier = Modifier.noRippleClickable {
                        navController.popBackStack()
                    })
                }
            },
            actions = {
                if (action == "init") {
                    Text("跳过", modifier = Modifier.noRippleClickable { // 跳过时阻止波纹
                        // Skipping saves nothing; popUpTo(0) is the usual way to clear the whole
                        // back stack, so back from Home cannot return to setup.
                        navController.safeNavigate("Home") { popUpTo(0) }
                    })
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )


        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 40dp downward offset plus zIndex lets the avatar overlap the top of the card
            // below; the 40dp spacer inside the card leaves room for it.
            AvatarField(
                modifier = Modifier
                    .size(80.dp)
                    .offset(y = 40.dp)
                    .zIndex(1f),
                uri = edit.value.avatar?.let { Uri.parse(it) }
            ) {
                // The uploaded Uri is stored back as a string, the same form that is parsed above.
                edit.value = edit.value.copy(avatar = it.toString())
            }


            Column(
                modifier = Modifier
                    .background(Color(0x100066FF), RoundedCornerShape(10.dp))
                    .fillMaxWidth()
                    .fillMaxHeight(0.8f)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(40.dp))

                // A null nickname shows as empty text; any typing then stores a string, so it can
                // become "" rather than null.
                NameField(value = edit.value.nickName ?: "") {
                    edit.value = edit.value.copy(nickName = it)
                }

                // A null gender falls back to 0, which GenderField shows as "保密".
                GenderField(value = edit.value.gender ?: 0) {
                    edit.value = edit.value.copy(gender = it)
                }

                BirthdayField(value = edit.value.birthday) {
                    edit.value = edit.value.copy(birthday = it)
                }

                // A new user can enter a referrer's code; afterwards the field shows the user's
                // own code, read-only.
                if (action == "init") {
                    ReferInviteField(value = edit.value.referrerCode ?: "") {
                        edit.value = edit.value.copy(referrerCode = it)
                    }
                } else {
                    MyInviteField(value = edit.value.inviteCode.toString())
                }

                // The weighted spacer takes the card's leftover height, which pushes the save
                // button to the bottom.
                Spacer(modifier = Modifier.weight(1f))
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(Color(0xFF7700FF), Color(0xFF0022FF))
                            ),
                            shape = RoundedCornerShape(50)
                        )
                        .fillMaxWidth()
                        .height(50.dp)
                        .clickable {
                            // onUpdate suspends, so it runs in this composition's scope with the
                            // entity as it is at tap time.
                            scope.launch { onUpdate(edit.value) }
                        },
                ) {
                    Text(if (action == "init") "保存并进入首页" else "保存")
                }
            }
        }
    }
}


// 页面
@Composable
fun ProfilePage(
    modifier: Modifier = Modifier,
    action: String,
    model: User.ProfileModel = koinInject()
) {
    val navController = LocalNavController.current
    // collectAsState recomposes this page whenever the model publishes a new principal.
    val profile = model.principal.collectAsState()
    val profileValue = profile.value
    val context = LocalContext.current

    // Nothing is drawn until the principal has loaded.
    if (profileValue === null) {
        return
    }

    // Because EditPage captures the state once, a principal that arrives later does not overwrite
    // edits already in progress.
    EditPage(
        modifier = modifier,
        action = action,
        state = profileValue.copy(),
        onUpdate = { toUpdate: UserPrincipalEntity ->
            if (model.saveProfile(toUpdate)) {
                // The model is updated only after the save succeeds, so observers of principal
                // never see unsaved edits.
                model.setProfile(toUpdate)
                if (action == "init") {
                    navController.safeNavigate("Home") {
                        popUpTo(0)
                    }
                } else {
                    navController.popBackStack()
                }

                // The toast uses the Context from composition, so it still shows after navigation
                // away from this page.
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            }
        },
    )
}


/**
 * A read-only date field: pressing it opens a wheel picker, and only a picked date changes the
 * value.
 */
@Composable
fun BirthdayField(
    modifier: Modifier = Modifier,
    value: String?,
    onChange: (String) -> Unit,
) {
    var show by remember { mutableStateOf(false) }

    val interactionSource = remember { MutableInteractionSource() }
    // A read-only text field offers no click callback, so the press is observed through its
    // interaction source.
    val isPressed by interactionSource.collectIsPressedAsState()

    // 文本框只读，按下时弹出日期选择器
    LaunchedEffect(isPressed) {
        // Only the change to pressed opens the picker; releasing the press does not close it.
        if (isPressed) {
            show = true
        }
    }

    OutlinedTextField(
        value = value ?: "",
        modifier = modifier.fillMaxWidth(),
        onValueChange = {},
        readOnly = true,
        label = { Text("生日") },
        placeholder = { Text("请选择生日") },
        trailingIcon = { Text("选择") },
        interactionSource = interactionSource,
        shape = RoundedCornerShape(20.dp),
        singleLine = true
    )

    // With no birthday yet, the picker starts at 2015-10-15. It stays open until it reports a
    // date, and that closes it before the date is passed up.
    if (show) {
        WheelDatePicker(title = { Text("选择生日") }, value = value ?: "2015-10-15", onChange = {
            show = false
            onChange(it)
        })
   }
}

/**
 * Passes each keystroke straight to the caller, which owns the value.
 */
@Composable
private fun NameField(
    modifier: Modifier = Modifier,
    value: String,
    onChange: (String) -> Unit,
) {

    OutlinedTextField(
        value = value,
        onValueChange = {
            onChange(it)
        },
        modifier = modifier.fillMaxWidth(),
        label = { Text("昵称") },
        placeholder = { Text("请输入昵称") },
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
    )

}

/**
 * Holds the referrer's code entered during setup, passing each change to the caller.
 */
@Composable
private fun ReferInviteField(
    modifier: Modifier = Modifier,
    value: String,
    onChange: (String) -> Unit,
) {


    OutlinedTextField(
        value = value,
        onValueChange = {
            onChange(it)
        },
        modifier = modifier.fillMaxWidth(),
        label = { Text("邀请码") },
        placeholder = { Text("请输入邀请码") },
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
    )

}


/**
 * Shows the user's own invite code read-only, with a tap-to-copy action in the trailing slot.
 */
@Composable
private fun MyInviteField(
    modifier: Modifier = Modifier,
    value: String,
) {

    val clipboard: Clipboard = LocalClipboard.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Once set, copied stays true for as long as this field remains in composition; nothing resets
    // it.
    var copied by remember { mutableStateOf(false) }

    OutlinedTextField(
        value = value,
        onValueChange = {
        },
        modifier = modifier.fillMaxWidth(),
        readOnly = true,
        label = { Text("我的邀请码") },
        trailingIcon = {
            Text(if (copied) "已复制" else "点击复制", modifier = Modifier
                .padding(end = 10.dp)
                .clickable{
                    scope.launch {
                        // setClipEntry suspends, hence the coroutine; the flag flips only after
                        // the clip has been set.
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("inviteCode", value)))
                        copied = true
                    }
                })
        },
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
    )

}

/**
 * Phone number input that brings up the numeric keyboard and passes each change to the caller.
 */
@Composable
private fun PhoneField(
    modifier: Modifier = Modifier,
    value: String,
    onChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = {
            onChange(it)
        },
        modifier = modifier.fillMaxWidth(),
        label = { Text("手机号") },
        placeholder = { Text("请输入手机号") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
    )
}

@Composable
private fun GenderField(
    modifier: Modifier = Modifier,
    value: Int,
    onChange: (Int) -> Unit,
) {
    // List order sets the order of the radio buttons; the codes are 1 and 2 for the two genders
    // and 0 for "保密".
    val genders =
        listOf("男" to 1, "女" to 2, "保密" to 0)
    // first() throws if the value is not one of 1, 2 or 0, so callers must pass only those codes;
    // EditPage maps null to 0 to stay within them.
    val genderLabel = genders.first { it.second == value }.first

    // The text shows the chosen label, and selection happens only through the radios in the
    // trailing slot.
    OutlinedTextField(
        value = genderLabel,
        onValueChange = {},
        modifier = modifier.fillMaxWidth(),
        readOnly = true,
        label = { Text("性别") },
        placeholder = { Text("请选择性别") },
        trailingIcon = {
            GenderRadios(
                options = genders,
                selected = value,
                onChange = { onChange(it) },
            )
        },
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
    )
}

/**
 * Draws one tappable icon-and-label pair per option; tapping reports that option's code even if it
 * is already selected.
 */
@Composable
private fun GenderRadios(
    modifier: Modifier = Modifier,
    options: List<Pair<String, Int>>,
    selected: Int,
    onChange: (Int) -> Unit,
) {
    Row(
        modifier = modifier
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(30.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        options.forEach { (label, value) ->
            Row(
                modifier = Modifier.clickable { onChange(value) },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {

                // The checked icon marks the option whose code equals selected, so exactly one
                // shows for a valid code.
                val icon = painterResource(if (selected == value) R.drawable.icon_checked else R.drawable.icon_unchecked)

                // Tint Unspecified keeps the drawable's own colors.
                Icon(
                    icon,
                    null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.Unspecified,
                )
                Text(label, fontSize = 16.sp)
            }
        }
    }
}

/**
 * Circular avatar picker: tapping opens the system content picker, the chosen image is uploaded,
 * and only a successful upload updates the preview and notifies the caller.
 */
@Composable
fun AvatarField(
    modifier: Modifier = Modifier,
    client: ApiClient = koinInject(),
    uri: Uri?,
    onChange: (Uri) -> Unit,
) {
    // The preview is seeded from uri once, with no key, and afterwards changes only after an
    // upload.
    var imageUri by remember { mutableStateOf(uri) }

    val oss = rememberOssUpload(client)

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // GetContent takes a MIME type and returns the chosen content Uri, or null if the user backs
    // out.
    val launcher: ManagedActivityResultLauncher<String, Uri?> = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { picked: Uri? ->
        picked?.let{
            scope.launch {
                // upload returns null on failure; the old preview and the caller's value then stay
                // as they were.
                val uploaded = oss.upload(context, it)
                if (uploaded != null) {
                    // The preview shows the uploaded Uri rather than the local pick, so it matches
                    // what will be saved.
                    imageUri = uploaded
                    onChange(uploaded)
                }
            }
        }
    }

    // The whole box is the tap target, badge included.
    Box(
        modifier = modifier.clickable { launcher.launch("image/*") },
        contentAlignment = Alignment.TopStart
    ) {
        // No Uri yet: show the default avatar on a translucent circle.
        if (imageUri === null) {
            AvatarImage(
                Modifier
                    .fillMaxSize()
                    .background(Color(0x40ffffff), CircleShape),
                scale = ContentScale.Crop,
            )
        } else {
            // Coil loads the image from the Uri asynchronously, cropped to the circle.
            Image(
                painter = rememberAsyncImagePainter(imageUri),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
        // The plus badge is drawn over the bottom-right corner to show the avatar can be changed.
        Icon(
            painter = (painterResource(R.drawable.icon_plus)),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .align(Alignment.BottomEnd),
            tint = Color.Unspecified
        )
    }
}
