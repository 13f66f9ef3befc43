// Stand-in for the Didomi SDK's internals (not the real SDK): navigation, UI state and the TV dialog's fragments.
package io.didomi.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import io.didomi.sdk.purpose.OnPurposesListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.vendors.OnVendorsListener

// The notice and the preferences are both the TV dialog here.
class UiProvider(application: Application) : Application.ActivityLifecycleCallbacks {
    private var dialog: Activity? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun isNoticeVisible() = isPreferencesVisible()

    fun isPreferencesVisible() = dialog != null

    fun hidePreferences() {
        dialog?.finish()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is TVDialogActivity) dialog = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === dialog) dialog = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

class NavigationManager(private val uiProvider: UiProvider) {
    fun showNotice(activity: FragmentActivity?) = showPreferences(activity, ShowView.None)

    fun showNoticeOverride(activity: FragmentActivity?) = showNotice(activity)

    fun hideNotice() = hidePreferences()

    fun hidePreferences() = uiProvider.hidePreferences()

    fun showPreferences(activity: FragmentActivity?, view: ShowView) {
        activity?.startActivity(Intent(activity, TVDialogActivity::class.java).putExtra("OPEN_VENDORS", view == ShowView.Vendors))
    }
}

// A titled list of check boxes; DPAD left on a box goes back to the tabs.
private fun Fragment.choiceList(title: String, items: List<Pair<String, Boolean>>, onLeft: () -> Unit, onCheck: (Int, Boolean) -> Unit): View {
    val layout = LinearLayout(requireContext())
    layout.orientation = LinearLayout.VERTICAL
    layout.addView(TextView(requireContext()).apply { text = title })
    items.forEachIndexed { index, (name, checked) ->
        layout.addView(CheckBox(requireContext()).apply {
            text = name
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> onCheck(index, isChecked) }
            setOnKeyListener { _, keyCode, event ->
                val left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_UP
                if (left) onLeft()
                left
            }
        })
    }
    return ScrollView(requireContext()).apply { addView(layout) }
}

private fun Fragment.focusViewIfNeeded() {
    if (view?.hasFocus() == false) view?.requestFocus()
}

private fun Fragment.model() = ViewModelProvider(requireActivity())[TVPurposesViewModel::class.java]

private fun <T : Fragment> T.showIn(fragmentManager: FragmentManager) = also {
    fragmentManager.beginTransaction().replace(R.id.root_fragment_container, it).commit()
}

class TVPurposesFragment : Fragment() {
    private var listener: OnPurposesListener? = null

    fun setListener(listener: OnPurposesListener) {
        this.listener = listener
    }

    fun focusIfNeeded() = focusViewIfNeeded()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val model = model()
        return choiceList(
            model.getDataUsageInfoLabel(),
            model.purposes.map { it.getName() to (it in model.enabledPurposes) },
            { listener?.onPurposeLeftClicked() }
        ) { index, isChecked -> model.setPurposeEnabled(model.purposes[index], isChecked) }
    }

    companion object {
        fun show(fragmentManager: FragmentManager) = TVPurposesFragment().showIn(fragmentManager)
    }
}

class TVVendorsFragment : Fragment() {
    private var listener: OnVendorsListener? = null

    fun setListener(listener: OnVendorsListener) {
        this.listener = listener
    }

    fun focusIfNeeded() = focusViewIfNeeded()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val model = model()
        return choiceList(
            model.getVendorsViewLabel(),
            model.vendors.map { it.name to model.isVendorEnabled(it) },
            { listener?.onVendorLeftClicked() }
        ) { index, isChecked -> model.setVendorEnabled(model.vendors[index], isChecked) }
    }

    companion object {
        fun show(fragmentManager: FragmentManager) = TVVendorsFragment().showIn(fragmentManager)
    }
}
