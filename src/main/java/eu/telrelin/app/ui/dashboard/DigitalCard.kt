/*
 * Draws a tappable student card that flips in 3D between a front with the holder's details and a
 * back with a wallet button. DigitalCard owns the flip flag and the animated angle, measures its
 * own bounds, and passes width, height and a scale factor down. CardFront places every element as
 * a percentage of those bounds, so the layout keeps its proportions at any width. The card base,
 * avatar and barcode images load over the network through Coil, and AvatarInitial stands in when
 * no avatar can be shown.
 */
package eu.telrelin.app.ui.dashboard

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import eu.telrelin.app.data.model.User
import eu.telrelin.app.ui.theme.TelrelinGreen

/**
 * Each tap toggles the flip flag, which animates the Y rotation between 0 and 180 degrees over 500
 * ms and picks which face is drawn.
 */
@Composable
fun DigitalCard(user: User, onWalletClick: () -> Unit) {
    var rotated by remember { mutableStateOf(false) }
    // The angle eases toward the new target on each toggle, so a tap during a flip reverses it
    // from the current angle.
    val rotation by animateFloatAsState(
        targetValue = if (rotated) 180f else 0f,
        animationSpec = tween(500)
    )

    // The card fills 95% of the available width, and its height is width times 0.633. For example,
    // 300dp of width gives a 285dp by about 180dp card.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .aspectRatio(0.633f)
            .graphicsLayer {
                rotationY = rotation
                // The camera distance grows with screen density, which keeps the perspective at
                // mid-turn comparable across devices.
                cameraDistance = 12f * density
            }
            .clickable { rotated = !rotated }
    ) {
        // Dividing Dp by Dp gives a plain Float. A 340dp-wide card gives 1.0, and a 680dp card
        // gives 2.0.
        val scale = maxWidth / 340.dp
        
        // The faces swap at the halfway point, when the card is edge-on and neither face is
        // visible.
        if (rotation <= 90f) {
            CardFront(user, maxWidth, maxHeight, scale)
        } else {
            // Past 90 degrees the parent layer shows its content mirrored, so the back adds its
            // own 180-degree turn to read the right way round.
            CardBack(onWalletClick, scale, modifier = Modifier.graphicsLayer { rotationY = 180f })
        }
    }
}

/**
 * Lays every element out on a Box over a full-bleed base image, with sizes taken from the card
 * bounds. For a 340dp-wide card, widthPercent(12) gives a 40.8dp corner radius.
 */
@Composable
fun CardFront(user: User, maxWidth: Dp, maxHeight: Dp, scale: Float) {
    // Sizes relative to the card's width / height, in percent
    fun widthPercent(percent: Float): Dp = maxWidth * (percent / 100f)
    fun heightPercent(percent: Float): Dp = maxHeight * (percent / 100f)

    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(widthPercent(12f)))
            .background(Color.White)
    ) {
        // Card Base Image
        AsyncImage(
            model = "https://www.studentcard.example/cardbase.png",
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // Card number at the top end
        val displayCardNumber = remember(user.cardKey) {
            // When cardKey equals this literal, the number is replaced by a red label in a smaller
            // font.
            if (user.cardKey == "000000000000") {
                "SUSPENDOVANÁ KARTA"
            } else {
                // The lazy prefix stops at the first 421 that lets the rest match. For example,
                // AB4211234567890S becomes AB 421 12345 67890 S, and any key in another shape is
                // shown unchanged.
                val regex = Regex("^(.*?)421(\\d{5})(\\d{5})S$")
                val match = regex.find(user.cardKey)
                if (match != null) {
                    val (prefix, p1, p2) = match.destructured
                    "$prefix 421 $p1 $p2 S"
                } else {
                    user.cardKey
                }
            }
        }

        // Computed on every composition, separately from the remembered text, to choose the colour
        // and font size.
        val isSuspended = user.cardKey == "000000000000"

        // Dp.toSp divides by the font scale, so this text follows the card width rather than the
        // system font size setting.
        Text(
            text = displayCardNumber,
            color = if (isSuspended) Color.Red else Color.White,
            fontSize = with(LocalDensity.current) { widthPercent(if (isSuspended) 2.8f else 3.4f).toSp() },
            fontWeight = FontWeight.Black,
            letterSpacing = (scale * -0.05).sp,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = heightPercent(3.3f), end = widthPercent(7.8f))
        )

        // Avatar circle
        val avatarUrl = remember(user.avatarPath) {
            // A null avatarPath yields a null URL, which falls through to the initial.
            user.avatarPath?.let { path ->
                val cleanPath = path.trimStart('/')
                // The http test uses the raw path, while the api/ test uses the path with leading
                // slashes stripped. For example, /uploads/a.png becomes the site base plus
                // api/uploads/a.png.
                if (path.startsWith("http")) path
                else if (cleanPath.startsWith("api/")) "https://www.studentcard.example/$cleanPath"
                else "https://www.studentcard.example/api/$cleanPath"
            }
        }

        // The circle is 38% of the width across, and the offset subtracts its 19% radius, so its
        // centre sits at 38% of the card height.
        Box(
            modifier = Modifier
                .size(widthPercent(38f))
                .align(Alignment.TopCenter)
                .offset(y = heightPercent(38f) - widthPercent(19f))
                .clip(CircleShape)
                .background(Color(0xFFE5E7EB))
                .border(widthPercent(1.5f), TelrelinGreen.copy(alpha = 0.3f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            if (avatarUrl != null) {
                // This flag starts false, so the image is attempted first and the initial appears
                // only after Coil reports a failure.
                var imageError by remember { mutableStateOf(false) }
                
                AsyncImage(
                    model = ImageRequest.Builder(context).data(avatarUrl).crossfade(true).build(),
                    contentDescription = "Profil",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    onError = { imageError = true }
                )
                
                // The initial is drawn on top of the failed image inside the same centred Box.
                if (imageError) {
                    AvatarInitial(user.fullname, scale, maxWidth)
                }
            } else {
                AvatarInitial(user.fullname, scale, maxWidth)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .offset(y = (if (user.fullname.length > 18) {
                    heightPercent(54.8f)
                } else {
                    heightPercent(56.5f)
                }))
                .padding(horizontal = widthPercent(8f)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The line height is set slightly above the font size, at 6% against 5.5% of the
            // width, which keeps wrapped names tight.
            Text(
                text = user.fullname,
                fontSize = with(LocalDensity.current) { widthPercent(5.5f).toSp() },
                color = Color.White,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                lineHeight = with(LocalDensity.current) { widthPercent(6.0f).toSp() }
            )
            Text(
                text = user.school,
                fontSize = with(LocalDensity.current) { widthPercent(2.8f).toSp() },
                color = Color.White.copy(alpha = 0.9f),
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )
        }

        // Validity / birth date row at 71% height
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .offset(y = heightPercent(71f)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = user.validity,
                fontSize = with(LocalDensity.current) { widthPercent(4.2f).toSp() },
                color = Color.White,
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(end = widthPercent(9f))
            )
            // The two dates are padded 9% of the width away from each other, leaving an 18% gap
            // around the centre of the row.
            Text(
                text = user.birthDate,
                fontSize = with(LocalDensity.current) { widthPercent(4.2f).toSp() },
                color = Color.White,
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(start = widthPercent(9f))
            )
        }

        // Barcode Section
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data("https://bwipjs-api.metafloor.com/?bcid=code128&text=${user.cardKey}&scale=3&height=10")
                .crossfade(true)
                .build(),
            contentDescription = "Barcode",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = heightPercent(8f))
                .fillMaxWidth(0.68f)
                .height(heightPercent(8.5f))
                .background(Color.White.copy(alpha = 0.9f)),
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * Shows the first character of the name, or nothing for an empty name, in text sized at 10% of the
 * card width.
 */
@Composable
fun AvatarInitial(name: String, scale: Float, maxWidth: Dp) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = name.take(1),
            color = TelrelinGreen,
            fontSize = with(LocalDensity.current) { (maxWidth * 0.1f).toSp() },
            fontWeight = FontWeight.Black
        )
    }
}

/**
 * The corner radius and the wallet image width both grow with scale, so at scale 1.0 they are 20dp
 * and 200dp.
 */
@Composable
fun CardBack(onWalletClick: () -> Unit, scale: Float, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(20.dp * scale))
            .background(Color.DarkGray),
        contentAlignment = Alignment.Center
    ) {
        // Only this image calls onWalletClick, and the rest of the back face does not.
        AsyncImage(
            model = "https://www.studentcard.example/wallet.png",
            contentDescription = "Pridať do Peňaženky",
            modifier = Modifier
                .width(200.dp * scale)
                .clickable { onWalletClick() },
            contentScale = ContentScale.Fit
        )
    }
}
