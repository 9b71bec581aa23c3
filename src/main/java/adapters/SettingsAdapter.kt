/*
 * Shows a list of Settings entries as rows with an icon glyph, a title and a status line, and
 * repaints each row when it gains or loses focus. onBindViewHolder fills a row from preferences
 * and user info; for toggle rows it writes "active" or "inactive" into the status text.
 * highlightItem and unhighlightItem later compare that status text with R.string.active to pick
 * colors, so the text binding sets also drives the focus styling. createItemViewHolder makes the
 * adapter the focus listener of every row view, and onFocusChange sends each focus event to one of
 * the two painters.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.rows.ItemFocusAdapter
import app.util.FontProvider
import background.app.android.base.BaseIconFontView
import com.bumptech.glide.Glide
import holder.SettingsViewHolder
import util.PrefUtil
import vn.dordevia.tv.R
import vn.dordevia.tvbox.base.TVApp
import vn.dordevia.tvbox.model.Settings

class SettingsAdapter : ItemFocusAdapter<SettingsViewHolder>(),
    View.OnFocusChangeListener {
    /**
     * Null counts as an empty list in getItemCount, so the non-null read in onBindViewHolder only
     * runs once a list has been set. Adapter positions index straight into this list.
     */
    var settings: List<Settings>? = null

    /**
     * Runs onItemSelected first and then restyles the row only if the RecyclerView still has a
     * holder at pos. For a row that is not laid out, the lookup returns null and only the base
     * callback runs.
     */
    private fun highlightItem(recyclerView: RecyclerView, view: View, pos: Int) {
        onItemSelected(view, pos)
        if (recyclerView.findViewHolderForAdapterPosition(pos) != null) {
            val itemViewHolder = recyclerView.findViewHolderForAdapterPosition(pos) as SettingsViewHolder
            val iconText = itemViewHolder.iconText
            val titleText = itemViewHolder.titleText
            val statusText = itemViewHolder.statusText
            val backgroundView = itemViewHolder.backgroundView

            // A toggle row whose status was bound as active keeps blue_light even while focused.
            // Every other row turns black on focus.
            val isStatusActive = statusText.text.toString() == view.context.getString(R.string.active)

            if (isStatusActive) {
                val textColorActive = ContextCompat.getColor(view.context, R.color.blue_light)
                iconText.setTextColor(textColorActive)
                titleText.setTextColor(textColorActive)
            } else {
                val textColorNormal = ContextCompat.getColor(view.context, R.color.black)
                iconText.setTextColor(textColorNormal)
                titleText.setTextColor(textColorNormal)
            }
            // A focused row gets a fully opaque white rounded background; unhighlightItem undoes
            // this with alpha 0.3 and shape_dialog.
            backgroundView.alpha = 1.0f
            backgroundView.setBackgroundResource(R.drawable.shape_rect_corner_white)
        }
    }

    /**
     * Mirrors highlightItem: an active row stays blue_light, any other row falls back to gray_text
     * instead of black.
     */
    private fun unhighlightItem(recyclerView: RecyclerView, view: View, pos: Int) {
        onItemDeselected(view, pos)
        if (recyclerView.findViewHolderForAdapterPosition(pos) != null) {
            val itemViewHolder = recyclerView.findViewHolderForAdapterPosition(pos) as SettingsViewHolder
            val iconText = itemViewHolder.iconText
            val titleText = itemViewHolder.titleText
            val statusText = itemViewHolder.statusText
            val backgroundView = itemViewHolder.backgroundView

            val isStatusActive = statusText.text.toString() == view.context.getString(R.string.active)
            if (isStatusActive) {
                val textColorActive = ContextCompat.getColor(view.context, R.color.blue_light)
                iconText.setTextColor(textColorActive)
                titleText.setTextColor(textColorActive)
            } else {
                val textColorNormal = ContextCompat.getColor(view.context, R.color.gray_text)
                iconText.setTextColor(textColorNormal)
                titleText.setTextColor(textColorNormal)
            }
            backgroundView.alpha = 0.3f
            backgroundView.setBackgroundResource(R.drawable.shape_dialog)
        }
    }

    /**
     * The checked state wins over selection. For example, a checked row is blue_light even when
     * selected, an unchecked selected row is black, and an unchecked unselected row is gray_text.
     */
    private fun resolveTextColor(context: Context, itemView: View, isChecked: Boolean): Int {
        return when {
            isChecked -> ContextCompat.getColor(context, R.color.blue_light)
            itemView.isSelected -> ContextCompat.getColor(context, R.color.black)
            else -> ContextCompat.getColor(context, R.color.gray_text)
        }
    }

    private fun bindCheckState(
        context: Context,
        itemView: View,
        iconText: BaseIconFontView,
        titleText: TextView,
        isChecked: Boolean
    ) {
        val color = resolveTextColor(context, itemView, isChecked)
        // The icon glyph itself changes between the checked and unchecked strings, so a toggle row
        // shows its state without color.
        val iconTextValue = context.getString(if (isChecked) R.string.ic_checked_settings else R.string.ic_uncheck_normal)
        iconText.text = iconTextValue
        iconText.setTextColor(color)
        titleText.setTextColor(color)
    }

    /**
     * Used by rows that are not toggles; passing isChecked = false leaves only the black or gray
     * choice.
     */
    private fun applyDefaultColors(
        context: Context,
        itemView: View,
        iconText: BaseIconFontView,
        titleText: TextView
    ) {
        val color = resolveTextColor(context, itemView, isChecked = false)
        iconText.setTextColor(color)
        titleText.setTextColor(color)
    }

    override fun onBindViewHolder(itemViewHolder: SettingsViewHolder, pos: Int) {
        val context = itemViewHolder.itemView.context
        val item = settings!![pos]
        val iconText = itemViewHolder.iconText
        val titleText = itemViewHolder.titleText
        val statusText = itemViewHolder.statusText
        val vipText = itemViewHolder.vipText

        // Holders are recycled, so every bind first resets the typefaces and visibilities. The
        // LOGIN branch then overrides them, and a row reused from LOGIN does not keep its avatar
        // or VIP badge.
        iconText.typeface = FontProvider.getTypeface(context)
        vipText.typeface = FontProvider.getTypeface(context)
        iconText.visibility = View.VISIBLE
        vipText.visibility = View.INVISIBLE
        itemViewHolder.avatarImage.visibility = View.INVISIBLE

        when (item) {
            Settings.LOGIN -> {
                val avatarImage = itemViewHolder.avatarImage
                val userInfo= PrefUtil.getUserInfo()

                // The title, status, icon, avatar and VIP badge all switch on this one login
                // check. Logged out shows the login title, the account prompt and the icon; logged
                // in shows the logout title, the display name and the avatar.
                val isLogged = PrefUtil.hasUserInfo()
                val imgUrl = userInfo?.avatar
                titleText.text = context.getString(
                    if (!isLogged) R.string.title_settings_login
                    else R.string.title_settings_logout
                )

                iconText.text = context.getString(R.string.ic_login_normal)


                // Glide shows default_avatar while the image loads and also when loading fails,
                // for example when the user info has no avatar.
                Glide.with(context)
                    .load(imgUrl)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(avatarImage)

                statusText.text = if (!isLogged) context.getString(R.string.title_settings_login_account)
                else PrefUtil.getUserInfo().displayName

                // Change the layout based on the login state
                iconText.visibility = if (!isLogged) View.VISIBLE else View.INVISIBLE

                // The VIP badge needs both a login and the VIP flag, so a logged-out user never
                // shows it.
                val isVipMember = isLogged && PrefUtil.getUserInfo().isVIP
                vipText.visibility = if (isVipMember) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }

                avatarImage.visibility = if (!isLogged) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }

                applyDefaultColors(context, itemViewHolder.itemView, iconText, titleText)
            }

            Settings.BACKGROUND -> {
                // The if-expression yields the same Boolean as a single isSettingEnabled call:
                // true when the setting is enabled, false otherwise.
                val enabled = if (PrefUtil.isSettingEnabled(Settings.BACKGROUND)) PrefUtil.isSettingEnabled(
                    Settings.BACKGROUND
                ) else false
                bindCheckState(context, itemViewHolder.itemView, iconText, titleText, enabled)
                titleText.text = context.getString(R.string.title_settings_background)
                // This status text is what highlightItem and unhighlightItem read later, so it has
                // to match R.string.active exactly for the blue focus colors to apply.
                statusText.text = context.getString(if (enabled) R.string.active else R.string.inactive)
            }

            Settings.HIGH_QUALITY -> {
                val enabled = if (PrefUtil.isSettingEnabled(Settings.HIGH_QUALITY)) PrefUtil.isSettingEnabled(
                    Settings.HIGH_QUALITY
                ) else false
                bindCheckState(context, itemViewHolder.itemView, iconText, titleText, enabled)
                titleText.text = context.getString(R.string.title_settings_high_quality)
                statusText.text = context.getString(if (enabled) R.string.active else R.string.inactive)
            }

            Settings.AUTOPLAY -> {
                val enabled = if (PrefUtil.isSettingEnabled(Settings.AUTOPLAY)) PrefUtil.isSettingEnabled(
                    Settings.AUTOPLAY
                ) else false
                bindCheckState(context, itemViewHolder.itemView, iconText, titleText, enabled)
                titleText.text = context.getString(R.string.title_settings_autoplay)
                statusText.text = context.getString(if (enabled) R.string.active else R.string.inactive)
            }

            Settings.LANGUAGE -> {
                iconText.text = context.getString(R.string.ic_language_normal)
                titleText.text = context.getString(R.string.title_settings_language)
                statusText.text = context.getString(R.string.desc_settings_language)
                applyDefaultColors(context, itemViewHolder.itemView, iconText, titleText)
            }

            Settings.INFO -> {
                iconText.text = context.getString(R.string.ic_infomation_normal)

                titleText.text = context.getString(R.string.title_settings_info)

                // The status line is the version pattern filled with the app version from
                // TVApp.deviceInfo.
                statusText.text = context.getString(
                    R.string.settings_info_ver_pattern,
                    TVApp.deviceInfo.AppVersion
                )
                applyDefaultColors(context, itemViewHolder.itemView, iconText, titleText)
            }

            else -> return
        }
    }

    override fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): SettingsViewHolder {
        val context = viewGroup.context
        val layoutIdForListItem = R.layout.item_settings
        val inflater = LayoutInflater.from(context)
        // RecyclerView attaches the row itself, so the view is inflated against the parent only
        // for its layout params.
        val shouldAttachToParentImmediately = false

        return inflater.inflate(layoutIdForListItem, viewGroup, shouldAttachToParentImmediately)
            .apply {
                // Each row view reports its own focus changes to this adapter, which is how
                // onFocusChange receives them.
                setOnFocusChangeListener(this@SettingsAdapter)
            }.let(::SettingsViewHolder)
    }


    override fun getItemCount(): Int {
        // Returns 0 while settings is null, so no row is bound before a list is set.
        return if (settings != null) settings!!.size else 0
    }

    init {
        setFocusChangeListener(this)
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The position comes from the view's current adapter position, which can be
        // RecyclerView.NO_POSITION for a view that is being removed. In that case the painters
        // find no holder and only run the base callbacks.
        val pos = recyclerView.getChildAdapterPosition(view)
        if (hasFocus) {
            highlightItem(recyclerView, view, pos)
        } else {
            unhighlightItem(recyclerView, view, pos)
        }
    }
}
