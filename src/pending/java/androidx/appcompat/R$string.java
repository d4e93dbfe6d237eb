package androidx.appcompat;

/**
 * Holds the string resource IDs as int constants, and nothing else. Each field is a compile-time
 * constant, so Java copies its value into every class that reads it when that class is compiled.
 * Changing a number here has no effect on code already compiled against the old value; that code
 * keeps the old number until it is rebuilt. The comments on each field describe what the matching
 * string is used for, not the number itself. Two fields must never share a value, because a lookup
 * by ID cannot tell them apart. Most of the values here run one apart from 2131886100 to
 * 2131886126, but nothing depends on that spacing. search_menu_title shows that an ID can sit far
 * from the others.
 */
public final class R$string
{
	/**
	* <p>Description content for action bars when their home affordance
	* represents a drawer menu that will hide or expose a navigation panel.
	* See utils {@code ActionBarDrawerToggle} for more information.</p><span class="note"><b>Note:</b>
	* at least one of the icon or logo and title will be displayed, so this
	* does not have to be just <code>navigation</code>. You can use more specific wording
	* depending on your use case. If you would prefer to use an icon instead
	* of text for these labels, do not include a title; a content description
	* will still be included.</span>
	*/
	public static final int abc_action_bar_home_description = 2131886100;
	
	/**
	* <p>Description content for action bars when their home affordance
	* represents the top of the current app's "hierarchy" rather than a drawer
	* menu. See utils {@code ActionBarDrawerToggle} for more information.</p><span class="note"><b>Note:</b>
	* at least one of the icon or logo and title will be displayed, so
	* this does not have to be just <code>navigation</code>. You can use more specific
	* wording depending on the context. If you would prefer to use
	* an icon instead of text for these labels, do not include a title;
	* a content description will still be included.</span>
	*/
	public static final int abc_action_bar_up_description = 2131886101;
	
	/**
	* Content description for the overflow menu in the action bar.
	*/
	public static final int abc_action_menu_overflow_description = 2131886102;
	
	/**
	* <p>Content description for the close button that appears inside an action mode.</p><span class="note"><b>Note:</b>
	* use simple wording, such as "close", that represent the action
	* that will be taken when this button is clicked.</span>
	*/
	public static final int abc_action_mode_done = 2131886103;
	
	/**
	* Text for an activity chooser view that chooses from a list of intents
	* matching an action to perform. Displayed as an action item if the
	* target activity can also be shown in an {@code android.widget.ActionMenuView}.
	*/
	public static final int abc_activity_chooser_view_see_all = 2131886104;
	
	/**
	* Description of the choice of the default activity for an action from
	* a chooser dialog.
	*/
	public static final int abc_activitychooserview_choose_application = 2131886105;
	
	/**
	* Lower case shortcut that means caps lock off.
	*/
	public static final int abc_capital_off = 2131886106;
	
	/**
	* Lower case shortcut that means caps lock on.
	*/
	public static final int abc_capital_on = 2131886107;
	
	/**
	* Alt modifier key
	*/
	public static final int abc_menu_alt_shortcut_label = 2131886108;
	
	/**
	* Ctrl modifier key
	*/
	public static final int abc_menu_ctrl_shortcut_label = 2131886109;
	
	/**
	* Delete key
	*/
	public static final int abc_menu_delete_shortcut_label = 2131886110;
	
	/**
	* Enter key
	*/
	public static final int abc_menu_enter_shortcut_label = 2131886111;
	
	/**
	* Function modifier key
	*/
	public static final int abc_menu_function_shortcut_label = 2131886112;
	
	/**
	* Meta modifier key
	*/
	public static final int abc_menu_meta_shortcut_label = 2131886113;
	
	/**
	* Shift modifier key
	*/
	public static final int abc_menu_shift_shortcut_label = 2131886114;
	
	/**
	* Space key
	*/
	public static final int abc_menu_space_shortcut_label = 2131886115;
	
	/**
	* Sym modifier key
	*/
	public static final int abc_menu_sym_shortcut_label = 2131886116;
	
	/**
	* Prepended before a shortcut symbol is replaced in a shortcut title. For example, a
	* keyboard shortcut might be briefly displayed as: Ctrl + Alt + N
	*/
	public static final int abc_prepend_shortcut_label = 2131886117;
	
	/**
	* Displayed in an empty search box to indicate that the user may type to begin a search
	*/
	public static final int abc_search_hint = 2131886118;
	
	/**
	* Displayed as the content description for a clear button used to clear the contents
	* of search boxes.
	* This action clears the search query without closing the search box.
	*/
	public static final int abc_searchview_description_clear = 2131886119;
	
	/**
	* Displayed as the content description for the text box where the user enters a search query.
	*/
	public static final int abc_searchview_description_query = 2131886120;
	
	/**
	* Displayed as the content description for a button in search boxes used to submit
	* a search query.
	*/
	public static final int abc_searchview_description_search = 2131886121;
	
	/**
	* Displayed as the content description for a button in search boxes used to submit
	* a search query.
	* This action submits the search query.
	*/
	public static final int abc_searchview_description_submit = 2131886122;
	
	/**
	* Displayed as the content description for buttons that launch
	* voice-activated search
	*/
	public static final int abc_searchview_description_voice = 2131886123;
	
	/**
	* Title for the ShareActionProvider chooser for activities to handle
	* ACTION_SEND.
	*/
	public static final int abc_shareactionprovider_share_with = 2131886124;
	
	/**
	* Label of the ShareActionProvider's expand activities button for activities
	* to handle ACTION_SEND.
	*/
	public static final int abc_shareactionprovider_share_with_application = 2131886125;
	
	/**
	* Content description for the collapse affordance used on secondary toolbars.
	* Secondary toolbars represent a mode of action and as such the collapse
	* icon should be a simple wording such as an "x" or caret pointing in the
	* appropriate direction.
	*/
	public static final int abc_toolbar_collapse_description = 2131886126;
	
	/**
	* Title for a menu item that triggers a search.
	*/
	public static final int search_menu_title = 2131886361;
	
	/**
	 * The constructor is private and the class is final, so the class can never be instantiated or
	 * subclassed. The IDs are reached only through the static fields, such as
	 * R$string.abc_search_hint.
	 */
	private R$string()
	{
	}
}
