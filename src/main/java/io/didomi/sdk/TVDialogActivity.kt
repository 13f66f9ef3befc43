/*
 * Hosts the TV consent dialog: two focusable tabs switch between the purposes and vendors
 * fragments, and three buttons pass agree-all, disagree-all and save clicks to a
 * TVPurposesViewModel. onCreate must get the model from the Didomi singleton before the tabs and
 * buttons are set up, because their labels and listeners read it. If the SDK is not ready,
 * onCreate returns early and none of that setup runs. A back-stack listener recomputes background
 * visibility and focus whenever fragments are pushed or popped. With two fragments, only the top
 * one can take focus and the backgrounds fade in. With fewer, the root container regains focus and
 * the backgrounds go away.
 */
package io.didomi.sdk

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.purpose.OnPurposesListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.vendors.OnVendorsListener

/**
 * Dialog activity showing the purposes and vendors on TV devices.
 */
class TVDialogActivity : AppCompatActivity(), OnPurposesListener, OnVendorsListener {

    /**
     * Runs the delayed ShowViewRunnable for the plain background. updateBackgroundVisibility
     * clears all pending callbacks before posting or hiding, so at most one delayed show is ever
     * queued.
     */
    private val handler = Handler()

    /**
     * The click listeners call the lateinit model directly; they are attached only in the setup
     * methods, which run after onCreate has assigned the model.
     */
    private val saveClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            model.onSaveButtonClicked()
        }
    }

    private val agreeAllClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            model.onAgreeAllButtonClicked()
        }
    }

    private val disagreeAllClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            model.onDisagreeAllButtonClicked()
        }
    }

    /**
     * Assigned in onCreate; if DidomiNotReadyException is thrown it stays unassigned, and so do
     * the two tab fields.
     */
    private lateinit var model: TVPurposesViewModel
    private lateinit var dataUsageInfoTab: AppCompatButton
    private lateinit var partnersTab: AppCompatButton
    /**
     * Replaced each time a tab gains focus and never cleared, so both may be non-null at once;
     * both are kept so focusIfNeeded can reach whichever fragment remains.
     */
    private var purposesFragment: TVPurposesFragment? = null
    private var vendorsFragment: TVVendorsFragment? = null
    private lateinit var rootView: ViewGroup

    /**
     * Starts the view fully transparent and visible, then animates up to the configured alpha over
     * the fragment slide time so the fade matches the slide. setListener(null) drops the listener
     * a previous fade-out left on the view's animator; otherwise its end callback could hide the
     * view after it has faded back in.
     */
    private fun fadeInColoredBackground(view: View) {
        view.alpha = 0.0f
        view.visibility = View.VISIBLE

        val typedValue = TypedValue()
        // The dimen resource is read as a raw float through TypedValue.float rather than converted
        // as a dimension.
        resources.getValue(R.dimen.colored_background_alpha, typedValue, true)
        val alpha = typedValue.float

        view.animate()
                .alpha(alpha)
                .setDuration(resources.getInteger(R.integer.fragment_slide_animation_time).toLong())
                .setListener(null)
    }

    /**
     * Reverse of the fade-in: starts at the configured alpha and sets the view to GONE only when
     * the animation ends, so it stays visible while fading.
     */
    private fun fadeOutColoredBackground(view: View) {

        val typedValue = TypedValue()
        resources.getValue(R.dimen.colored_background_alpha, typedValue, true)
        val alpha = typedValue.float

        view.alpha = alpha
        view.animate()
                .alpha(0.0f)
                .setDuration(resources.getInteger(R.integer.fragment_slide_animation_time).toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        view.visibility = View.GONE
                    }
                })
    }

    /**
     * Called after a back press; if that press popped the last fragment, the activity finishes
     * instead of staying open with no fragment shown.
     */
    private fun finishIfNoFragments() {
        if (supportFragmentManager.fragments.size == 0) {
            finish()
        }
    }

    /**
     * With exactly one fragment left, asks both remembered fragments to focus if needed, since
     * either reference may be set.
     */
    private fun focusFragmentsIfSingle() {
        if (supportFragmentManager.fragments.size == 1) {
            purposesFragment?.focusIfNeeded()
            vendorsFragment?.focusIfNeeded()
        }
    }

    /**
     * Marks the tab selected and tells the model; the tab focus listeners call this when focus
     * leaves the tab bar, so the tab that owns the shown content stays highlighted.
     */
    private fun selectDataUsageTab() {
        dataUsageInfoTab.isSelected = true
        model.onDataUsageInfoTabSelected()
    }

    private fun selectPartnersTab() {
        partnersTab.isSelected = true
        model.onPartnersTabSelected()
    }

    /**
     * Derives background state from the fragment count. With exactly 2 fragments and the plain
     * background hidden, it shows that background after the slide time and fades in the colored
     * layer. With fewer than 2, it cancels any pending show, hides the plain background at once
     * and fades out the colored layer. Counts above 2 leave both unchanged.
     */
    private fun updateBackgroundVisibility() {

        val background = findViewById<View>(R.id.view_background)
        val coloredBackground = findViewById<View>(R.id.view_colored_background)

        if (supportFragmentManager.fragments.size == 2) {
            // The GONE check keeps a later back-stack change that still leaves two fragments from
            // restarting the fade and the delayed show.
            if (background.visibility == View.GONE) {
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(
                        ShowViewRunnable(background),
                        resources.getInteger(R.integer.fragment_slide_animation_time).toLong())
                fadeInColoredBackground(coloredBackground)
            }
        } else if (supportFragmentManager.fragments.size < 2) {
            handler.removeCallbacksAndMessages(null)
            background.visibility = View.GONE
            fadeOutColoredBackground(coloredBackground)
        }
    }

    /**
     * show returns the displayed fragment, which is kept and given this activity as listener so
     * its left-click and dismiss callbacks come back here.
     */
    private fun showPurposesFragment() {
        purposesFragment = TVPurposesFragment.show(supportFragmentManager)
        purposesFragment?.setListener(this)
    }

    private fun showVendorsFragment() {
        vendorsFragment = TVVendorsFragment.show(supportFragmentManager)
        vendorsFragment?.setListener(this)
    }

    private fun deselectTabs() {
        dataUsageInfoTab.isSelected = false
        partnersTab.isSelected = false
    }

    private fun setupAgreeButton() {
        val button = findViewById<AppCompatButton>(R.id.button_agree)
        button.setOnClickListener(agreeAllClickListener)
        button.text = model.getAgreeButtonLabel()
    }

    /**
     * The focus listener has three cases. When the tab gains focus, both tabs are deselected and
     * the purposes fragment is shown. When it loses focus while the partners tab already reports
     * focus, nothing happens here, because the partners listener handles the switch. When it loses
     * focus to anything else, such as the fragment content, it becomes the selected tab and
     * partners is deselected.
     */
    private fun setupDataUsageTab() {
        dataUsageInfoTab = findViewById(R.id.tab_use_data)
        dataUsageInfoTab.text = model.getDataUsageInfoLabel()
        // Clearing the state list animator removes the platform's state-driven animations, such as
        // pressed elevation, from the tab.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dataUsageInfoTab.stateListAnimator = null
        }
        dataUsageInfoTab.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus || partnersTab.isFocused) {
                    if (hasFocus) {
                        deselectTabs()
                        showPurposesFragment()
                    }
                } else {
                    selectDataUsageTab()
                    partnersTab.isSelected = false
                }
            }
        }
    }

    private fun setupDisagreeButton() {
        val button = findViewById<AppCompatButton>(R.id.button_disagree)
        button.setOnClickListener(disagreeAllClickListener)
        button.text = model.getDisagreeButtonLabel()
    }

    /**
     * Mirror of setupDataUsageTab: focus shows the vendors fragment, and losing focus outside the
     * tab bar marks partners as the selected tab.
     */
    private fun setupPartnersTab() {
        partnersTab = findViewById(R.id.tab_partners)
        partnersTab.text = model.getVendorsViewLabel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            partnersTab.stateListAnimator = null
        }
        partnersTab.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus || dataUsageInfoTab.isFocused) {
                    if (hasFocus) {
                        deselectTabs()
                        showVendorsFragment()
                    }
                } else {
                    selectPartnersTab()
                    dataUsageInfoTab.isSelected = false
                }
            }
        }
    }

    private fun setupSaveButton() {
        val button = findViewById<AppCompatButton>(R.id.button_save)
        button.setOnClickListener(saveClickListener)
        button.text = model.getSaveButtonLabel()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Finishing the activity if there are no more fragments
        finishIfNoFragments()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        // A transparent window background lets whatever is behind the dialog show around its
        // layout.
        val drawable = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(drawable, 0, 0, 0, 0)
        window.setBackgroundDrawable(inset)

        setContentView(R.layout.activity_tv_dialog)

        rootView = findViewById(R.id.root_fragment_container)

        // Order matters on every back-stack change. updateFocus resets the remaining fragment view
        // to FOCUS_BEFORE_DESCENDANTS before focusFragmentsIfSingle asks it to focus. Otherwise
        // the block set while two fragments were shown would still stop its children from taking
        // focus.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                updateBackgroundVisibility()
                updateFocus()
                focusFragmentsIfSingle()
            }
        })

        // If the SDK is not ready, onCreate returns here and skips all tab and button setup.
        try {
            val didomi = Didomi.getInstance()
            val factory = ViewModelsFactory.createTVPurposesViewModelFactory(
                    didomi.configurationRepository,
                    didomi.eventsRepository,
                    didomi.vendorRepository,
                    didomi.languagesHelper,
                    didomi.consentRepository,
                    didomi.contextHelper
            )
            model = factory.getModel(this)
            if (!model.showWhenConsentIsMissing) {
                // Do not report event triggered automatically on open if consent is not yet given
                didomi.apiEventsRepository.triggerUIActionShownPurposesEvent()
            }
        } catch (exception: DidomiNotReadyException) {
            // Didomi is not yet ready.
            return
        }

        // Both tabs are assigned before any focus request, because each tab's focus listener reads
        // the other tab.
        setupDataUsageTab()
        setupPartnersTab()
        setupAgreeButton()
        setupSaveButton()
        setupDisagreeButton()

        // Retrieving the open vendor tab extra
        var isVendorTabOpen = false
        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            isVendorTabOpen = bundle?.getBoolean("OPEN_VENDORS") ?: false
        }

        // Requesting focus runs that tab's focus listener, and that is what shows the first
        // fragment.
        if (isVendorTabOpen) {
            partnersTab.requestFocus()
        } else {
            dataUsageInfoTab.requestFocus()
        }
    }

    /**
     * Returns focus to the data usage tab, whose focus listener then deselects the tabs and shows
     * the purposes fragment.
     */
    override fun onPurposeLeftClicked() {
        dataUsageInfoTab.requestFocus()
    }

    override fun onPurposesDismissed() {
        finish()
    }

    /**
     * Stretches the window to MATCH_PARENT in both directions before super.onResume, overriding
     * the size the window would otherwise use.
     */
    override fun onResume() {
        val window = window
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
        super.onResume()
    }

    override fun onVendorLeftClicked() {
        partnersTab.requestFocus()
    }

    override fun onVendorsDismissed() {
        TODO("Not yet implemented")
    }

    /**
     * Does nothing when there are no fragments; the cast requires the top fragment's view to be a
     * ViewGroup.
     */
    private fun focusTopFragmentBeforeDescendants() {
        val topFragment = supportFragmentManager.fragments.lastOrNull() ?: return
        val topViewGroup = topFragment.view as ViewGroup
        topViewGroup.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
    }

    /**
     * Confines D-pad focus to the top fragment. For example, with a second fragment pushed over
     * purposes, the container and both fragment views block their descendants. Then only the top
     * view is set to FOCUS_BEFORE_DESCENDANTS and asked to focus, so the lower fragment's views
     * cannot be reached. With one fragment or none, the container becomes focusable again.
     */
    private fun updateFocus() {
        // We have at least 2 fragments => the top one must take focus, the "others" must loose it
        val fragmentCount = supportFragmentManager.fragments.size
        if (fragmentCount > 1) {

            // Block focus on direct children of the root view
            rootView.isFocusable = false
            rootView.isFocusableInTouchMode = false
            rootView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            // Drops any focus still held inside the container, so it does not stay on a view in a
            // lower fragment.
            rootView.clearFocus()

            // Block focus on the descendants of every fragment view
            for (i in 0 until fragmentCount) {
                val fragment = supportFragmentManager.fragments[i]
                val viewGroup = fragment.view as ViewGroup
                viewGroup.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }

            // Let the top fragment view take focus before its descendants
            focusTopFragmentBeforeDescendants()

            // Ask the top fragment root view to take focus if possible
            val fragment = supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]
            fragment.view?.requestFocus()
        } else {
            // Allow focus on the root view before its descendants
            rootView.isFocusable = true
            rootView.isFocusableInTouchMode = true
            rootView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

            // Let the sole fragment view take focus before its descendants
            focusTopFragmentBeforeDescendants()
        }
    }
}
