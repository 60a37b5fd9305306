/*
 * A base for screens with a side menu, a header and a content pane. Menu rows come from
 * MenuAdapter; a click selects a row and calls onMenuSelected, which subclasses override to fill
 * the pane. showFragment replaces the pane through the child fragment manager. pendingFragment
 * bridges the gap until the commit runs, so getCurrentFragment already returns the new fragment.
 * Keys and back presses go to the current content fragment first. The header's four buttons are
 * slots whose actions the add and set methods overwrite.
 */
package com.brabetor.ltq.fragment

import android.os.Bundle
import androidx.transition.Transition
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.epg.AppSettings
import app.model.Identifiable
import app.model.UserInfo
import com.brabetor.gmediaplayer.ijk.IJKVideoView
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.model.MenuEntry
import com.brabetor.ltq.view.CenterLinearLayoutManager
import com.brabetor.ltq.view.FRecyclerView
import your.solutiontv.apk.R

/**
 * A screen made of a side menu of [Identifiable] entries, a header (logo, title, info view and up
 * to four buttons btn1..btn4) and a content pane whose fragments are children of this one, so
 * they reach it through BaseEpgFragment.getHostFragment().
 */
abstract class HostFragment : BaseEpgFragment() {

    /**
     * Created with the fragment rather than the view, so the menu items outlive a recreated view.
     */
    private val menuAdapter = MenuAdapter()
    /**
     * -1 means no row is selected.
     */
    private var selectedPosition = -1
    /**
     * Tracks whether focus is inside the menu, so onListFocused and onListUnfocused each fire once
     * per entry and exit, not once per row.
     */
    private var listFocused = false
    /**
     * Button i, label i and action i belong to the same header slot.
     */
    private val buttonIds = intArrayOf(ViewIds.btn1, ViewIds.btn2, ViewIds.btn3, ViewIds.btn4)
    private val labelIds = intArrayOf(R.id.lbl1, R.id.lbl2, R.id.lbl3, R.id.lbl4)
    /**
     * A slot with no action ignores clicks.
     */
    private val buttonActions = arrayOfNulls<(View) -> Unit>(4)

    /** The fragment last given to showFragment until its transaction has run. */
    private var pendingFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_host, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A freshly created view has no focus in the menu.
        listFocused = false
        view.findViewById<FRecyclerView>(R.id.hostMenu).apply {
            layoutManager = CenterLinearLayoutManager(context)
            adapter = menuAdapter
        }
        // The action is read from buttonActions at click time, so a later setButton changes what
        // the button does without a new listener.
        buttonIds.forEachIndexed { index, id ->
            view.findViewById<View>(id).setOnClickListener { button -> buttonActions[index]?.invoke(button) }
        }
    }

    // ---- header ----

    fun setTitle(title: String) {
        // Does nothing before the view exists.
        view?.findViewById<TextView>(R.id.hostTitle)?.text = title
    }

    fun setLogo(resId: Int) {
        view?.findViewById<ImageView>(R.id.hostLogo)?.apply {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    /** Moves the given view (e.g. a content fragment's programme info) into the header's info area. */
    fun setInfoView(infoView: View) {
        // A view can have only one parent, and addView throws if it still has one; so it is
        // detached from its old place first.
        val area = view?.findViewById<FrameLayout>(R.id.hostInfo) ?: return
        (infoView.parent as? ViewGroup)?.removeView(infoView)
        area.removeAllViews()
        area.addView(infoView)
        area.visibility = View.VISIBLE
    }

    fun setNotificationItem(item: View) {
        val area = view?.findViewById<FrameLayout>(R.id.hostNotification) ?: return
        (item.parent as? ViewGroup)?.removeView(item)
        area.removeAllViews()
        area.addView(item)
    }

    /**
     * Slots are shared: Power and Back use slot 0; Update and Search use 1; VPN, Sort and Timeline
     * use 2. Whichever call comes last sets that slot's icon, label and action.
     */
    fun addPowerButton(icon: Int, visible: Boolean) = setButton(0, icon, "Power", visible) { onPowerClicked(it) }
    fun addUpdateButton(icon: Int, visible: Boolean) = setButton(1, icon, "Update", visible) { onUpdateClicked(it) }
    fun addVpnButton(icon: Int, visible: Boolean) = setButton(2, icon, "VPN", visible) { onPlaylistClicked(it) }
    fun addMultiScreenButton(icon: Int, visible: Boolean) = setButton(3, icon, "Multi", visible) { onMultiScreenClicked(it) }
    fun setBackIcon(icon: Int, visible: Boolean) = setButton(0, icon, "Back", visible) { onBackClick(it) }
    fun setRightIcon(icon: Int, visible: Boolean) = setButton(1, icon, "Search", visible) { onSearchClick(it) }
    fun setSortIcon(icon: Int, visible: Boolean) = setButton(2, icon, "Sort", visible) { onSortClick(it) }
    fun setThirdButtonIcon(icon: Int, visible: Boolean) = setButton(2, icon, "Timeline", visible) { showPopupMenu(it) }

    /**
     * Does nothing before the view exists, and then the action is not stored either. Visibility is
     * applied to the button's parent, so the button and its label are shown or hidden together.
     */
    private fun setButton(index: Int, icon: Int, label: String, visible: Boolean, action: (View) -> Unit) {
        val root = view ?: return
        buttonActions[index] = action
        root.findViewById<ImageView>(buttonIds[index]).setImageResource(icon)
        root.findViewById<TextView>(labelIds[index]).text = label
        (root.findViewById<View>(buttonIds[index]).parent as View).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Default no-op handlers for subclasses to override.
     */
    open fun onPowerClicked(view: View) {}
    open fun onUpdateClicked(view: View) {}
    open fun onPlaylistClicked(view: View) {}
    open fun onMultiScreenClicked(view: View) {}
    open fun onBackClick(view: View) {}
    open fun onSearchClick(view: View) {}
    open fun onSortClick(view: View) {}
    open fun showPopupMenu(view: View) {}
    open fun onActionClicked(view: View) {}
    open fun onOptionsClicked(view: View) {}

    // ---- side menu ----

    fun setMenuItems(items: List<Identifiable>) {
        // A selection past the end of the new list is dropped; for example, position 7 with a new
        // list of five items becomes -1.
        if (selectedPosition >= items.size) selectedPosition = -1
        menuAdapter.update(items)
    }

    /** Marks the entry at [position] as selected and, when [notify] is set, opens it through onMenuSelected. */
    fun selectMenuItem(position: Int, notify: Boolean = true) {
        // Any position outside the list, -1 included, returns without changing anything.
        val item = menuAdapter.items.getOrNull(position) ?: return
        setSelected(position)
        view?.findViewById<FRecyclerView>(R.id.hostMenu)?.scrollToPosition(position)
        if (notify) onMenuSelected(item, position)
    }

    /** The id of the selected menu entry, or -1000 while none is selected. */
    fun currentCategoryId(): Int = menuAdapter.items.getOrNull(selectedPosition)?.id ?: -1000

    fun focusMenu() {
        // With no selection, the first row gets the selection.
        view?.findViewById<FRecyclerView>(R.id.hostMenu)?.setSelection(maxOf(selectedPosition, 0))
    }

    // The rows are marked in place: rebinding them would move the focus and report it again.
    private fun setSelected(position: Int) {
        val menu = view?.findViewById<FRecyclerView>(R.id.hostMenu)
        // Only rows that are currently laid out have a holder; the rest pick up their state in
        // onBindViewHolder.
        menu?.findViewHolderForAdapterPosition(selectedPosition)?.itemView?.isSelected = false
        selectedPosition = position
        menu?.findViewHolderForAdapterPosition(position)?.itemView?.isSelected = true
    }

    open fun onMenuSelected(menu: Identifiable, position: Int) {}
    open fun onMenuFocused(menu: Identifiable, view: View?) {}
    open fun onChannelMenuClicked(menu: Identifiable, view: View?) {}
    open fun onListFocused(view: View) {}
    open fun onListUnfocused(view: View) {}

    // ---- content pane ----

    /** Shows [fragment] in the content pane; the one it replaces is kept on this pane's back stack. */
    fun showFragment(fragment: BaseFragment, vararg sharedElements: Pair<View, String>) {
        // The info area and logo are cleared, because the incoming content sets its own.
        view?.findViewById<FrameLayout>(R.id.hostInfo)?.apply { removeAllViews(); visibility = View.GONE }
        view?.findViewById<View>(R.id.hostLogo)?.visibility = View.GONE
        val transaction = childFragmentManager.beginTransaction().replace(R.id.hostContent, fragment)
        sharedElements.forEach { (element, name) ->
            if (ViewCompat.getTransitionName(element) == null) ViewCompat.setTransitionName(element, name)
            transaction.addSharedElement(element, name)
        }
        // The first fragment is not put on the back stack, so when only it is shown,
        // handleBackPressed returns false and the back press leaves this screen.
        if (getCurrentFragment() != null) transaction.addToBackStack(null)
        // commit runs later; until it does, getCurrentFragment returns this fragment, so a second
        // showFragment called right away still counts the first one when deciding on the back
        // stack.
        pendingFragment = fragment
        transaction.commit()
    }

    /** The fragment of the content pane, also while the transaction showing it has not run yet. */
    fun getCurrentFragment(): Fragment? {
        if (!isAdded) return null
        // Once the pending fragment is added, or being removed, the field is cleared and the
        // fragment manager is asked instead.
        pendingFragment?.let { if (it.isAdded || it.isRemoving) pendingFragment = null else return it }
        return childFragmentManager.findFragmentById(R.id.hostContent)
    }

    /** Hands new arguments to the fragment shown in the content pane. */
    fun reloadWithArguments(arguments: Bundle) {
        (getCurrentFragment() as? BaseFragment)?.readArguments(arguments)
    }

    /** Opens the selected menu entry again. */
    fun reload() {
        // With no selection this does nothing, because selectMenuItem rejects -1.
        selectMenuItem(selectedPosition, true)
    }

    /** Rebuilds this screen, so its menu is read anew. */
    fun reloadContent() {
        // commitNow runs both steps at once, so the view is destroyed and onViewCreated runs again
        // before this returns. menuAdapter and selectedPosition are kept, while listFocused is
        // reset.
        parentFragmentManager.beginTransaction().detach(this).commitNow()
        parentFragmentManager.beginTransaction().attach(this).commitNow()
    }

    fun setSceneTransition(transition: Transition) {
        enterTransition = transition
    }

    fun setSharedTransition(transition: Transition) {
        sharedElementEnterTransition = transition
    }

    fun getUser(): UserInfo = AppSettings.getUserInfo()

    // ---- player ----

    fun getVideoView(): IJKVideoView? = view?.findViewById(R.id.hostVideo)

    fun prepareForNewStream() {
        // Shows the video view; nothing else about the player is changed here.
        view?.findViewById<View>(R.id.hostVideo)?.visibility = View.VISIBLE
    }

    // ---- keys and back ----

    override fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        (getCurrentFragment() as? BaseFragment)?.handleKeyDown(keyCode, event) ?: false

    /**
     * Keys go to the content fragment, and false comes back when it is not a BaseFragment.
     */
    override fun handleKeyUp(keyCode: Int, event: KeyEvent): Boolean =
        (getCurrentFragment() as? BaseFragment)?.handleKeyUp(keyCode, event) ?: false

    override fun handleKeyLongPress(keyCode: Int, event: KeyEvent): Boolean =
        (getCurrentFragment() as? BaseFragment)?.handleKeyLongPress(keyCode, event) ?: false

    /** Back goes to the content first, then to this pane's previous fragment; false when neither takes it. */
    override fun handleBackPressed(): Boolean {
        // The content fragment gets the first chance.
        if ((getCurrentFragment() as? BaseFragment)?.handleBackPressed() == true) return true
        if (isAdded && childFragmentManager.backStackEntryCount > 0) {
            // Cleared so the fragment being popped isn't reported as current afterwards.
            pendingFragment = null
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    private inner class MenuAdapter : RecyclerView.Adapter<MenuHolder>() {
        var items: List<Identifiable> = emptyList()

        fun update(list: List<Identifiable>) {
            // A copy, so later changes to the caller's list don't change the rows without a
            // notify.
            items = ArrayList(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MenuHolder(LayoutInflater.from(parent.context).inflate(R.layout.host_menu_item, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: MenuHolder, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            // Only a MenuEntry with a non-zero icon shows an icon; every other row hides it.
            val icon = (item as? MenuEntry)?.icon ?: 0
            holder.icon.visibility = if (icon != 0) View.VISIBLE else View.GONE
            if (icon != 0) holder.icon.setImageResource(icon)
            // Recycled and rebound rows take their selected state from selectedPosition.
            holder.itemView.isSelected = position == selectedPosition
            holder.itemView.setOnClickListener {
                // The position is read at click time, because the bound one can be stale after
                // updates; -1 means the row is gone.
                val at = holder.bindingAdapterPosition
                if (at >= 0) selectMenuItem(at, true)
            }
            holder.itemView.setOnLongClickListener { row ->
                onChannelMenuClicked(item, row)
                true
            }
            holder.itemView.setOnFocusChangeListener { row, hasFocus ->
                val list = this@HostFragment.view?.findViewById<View>(R.id.hostMenu) ?: return@setOnFocusChangeListener
                if (hasFocus) {
                    // The first focused row reports that the list gained focus; moving between
                    // rows only calls onMenuFocused.
                    if (!listFocused) {
                        listFocused = true
                        onListFocused(list)
                    }
                    onMenuFocused(item, row)
                } else list.post {
                    if (listFocused && !list.hasFocus()) {
                        listFocused = false
                        onListUnfocused(list)
                    }
                }
            }
        }
    }

    /**
     * Caches the row's title and icon views.
     */
    private class MenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txtTitle)
        val icon: ImageView = itemView.findViewById(R.id.imgIcon)
    }
}
