/*
 * Compound view that inflates checkable_button_view and wires an image button, a group checkbox
 * and a CollectionsBrowser list of word categories for one level. setDataFromLevel creates the
 * adapter, so it must run before addCardId, showExpanded, refresh, selectDataFromSearch or
 * fillSelectedResources, which all use the adapter. The button shows or hides the list and swaps
 * its icon. Checking the box by hand selects every group. Group-selection callbacks from the list
 * then set the box's drawable, tag and checked state while _systemChange is raised, so those
 * changes do not loop back into the list. fillSelectedResources reads that state to report either
 * the whole level or the list's own selections.
 */
package co.zenrevio.android.collections.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenrevio.android.collections.CollectionDataListAdapter;
import co.zenrevio.android.collections.CreateCollectionDataPack;
import co.zenrevio.android.components.widget.TypefaceManager;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.pelroren.zenrevio.items.CollectionsBrowser;

import zenrevio.statics.LanguageStatics;

public class CheckableZenrevioButton extends RelativeLayout
{
	ImageButton button;
	CollectionsBrowser list;
	CollectionDataListAdapter adapter;
	CheckBox checkBox;
	ImageView image;
	TextView text;
	/**
	 * Starts empty; in the shown code entries are only removed, in removeDataFromResources.
	 */
	private List<Integer> selectedResources;
	/**
	 * Maps a category name to its words; setDataFromLevel gives each category an empty list and
	 * passes this map to the adapter.
	 */
	private HashMap<String, List<WordData>> itemsToDisplay;
	// Set while the checkbox is updated from code, so its listener ignores the change
	private boolean _systemChange = false;
	
	public interface ScrollViewListener
	{
		void onScrollChanged(int position);
	}
	
	public List<Integer> getSelectedResources()
	{
		return selectedResources;
	}
	
	public boolean isGroupSelected()
	{
		if (checkBox == null)
			return false;
		return checkBox.isChecked();
	}
	
	public boolean isFullGroupSelected()
	{
		return true;
	}
	
	/**
	 * Forwards to the list only when level equals the adapter level's code; other levels are
	 * ignored.
	 */
	public void addCardId(String level, String category, int cardID, boolean state)
	{
		if (adapter.getLevel().valueCode().equals(level))
		{
			list.selectSearchResources(category, cardID, state);
		}
	}
	
	public CheckableZenrevioButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		resolveViewItems(context);
	}
	
	public CheckableZenrevioButton(Context context)
	{
		super(context);
		resolveViewItems(context);
		
		TypefaceManager.updateLayoutFont(this);
	}
	
	public CheckableZenrevioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		resolveViewItems(context);
	}
	
	/**
	 * Opens the list the same way the button does, then expands group position 3 in the list and
	 * records that position in the adapter.
	 */
	public void showExpanded()
	{
		list.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.coll_poziomy_on);
		list.expandGroup(3);
		adapter.setExpanded(3);
	}
	
	/**
	 * The collections are created before inflation. The list is looked up last, but the listeners
	 * only dereference it when they fire, after construction has finished.
	 */
	private void resolveViewItems(Context context)
	{
		selectedResources = new ArrayList<Integer>();
		itemsToDisplay = new HashMap<String, List<WordData>>();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.checkable_button_view, this);
		
		button = (ImageButton) findViewById(R.id.checkable_items_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (list.getVisibility() == View.GONE)
				{
					list.setVisibility(View.VISIBLE);
					button.setImageResource(R.drawable.coll_poziomy_on);
				}
				else
				{
					
					list.setVisibility(View.GONE);
					
					button.setImageResource(R.drawable.coll_poziomy_off);
				}
			}
		});
		
		checkBox = (CheckBox) findViewById(R.id.checkable_items_checkbox);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Skips code-driven changes so the group listener's setChecked does not reset the
				// list's partial selection.
				if (!_systemChange)
					list.selectAllGroups(isChecked);
			}
		});
		
		image = (ImageView) findViewById(R.id.imagePlaceholder);
		text = (TextView) findViewById(R.id.textPlaceholder);
		list = (CollectionsBrowser) findViewById(R.id.expandableListView);
	}
	
	/**
	 * The tag is read as a Boolean, so the group-selection listener must have set it before this
	 * runs. True adds the whole level to the shared full-level list. False lets the list add its
	 * own picks. An unchecked box adds nothing.
	 */
	public void fillSelectedResources()
	{
		if (checkBox.isChecked())
		{
			if ((Boolean) checkBox.getTag())
			{
				CreateCollectionDataPack.getInstance().getFullLevels().add(adapter.getLevel());
			}
			else
			{
				list.fillSelectedResources(adapter.getLevel());
			}
		}
	}
	
	public void selectDataFromSearch(int wordId, boolean state)
	{
		// Removal only happens when the adapter reports a change and state is true.
		boolean isSelected = adapter.changeSelectStateForItem(wordId, state);
		if (isSelected)
			if (state)
			{
				if (selectedResources.contains(wordId))
				{
					removeDataFromResources(wordId);
				}
			}
	}
	
	/**
	 * Finds the position of the first matching value and removes by that position, because
	 * remove(int) on a List<Integer> removes by index, not by value. Only one occurrence is
	 * removed.
	 */
	private void removeDataFromResources(int resourceId)
	{
		if (selectedResources.contains(resourceId))
		{
			int index = 0;
			for (int element : selectedResources)
			{
				if (element == resourceId)
				{
					break;
				}
				index++;
			}
			selectedResources.remove(index);
		}
	}
	
	public void refresh()
	{
		adapter.notifyDataSetChanged();
	}
	
	public void setDataFromLevel(UnlockedLevelCodeEnum levelId, Activity parent)
	{
		// A level whose code is X looks up the string resource Level_X in the current application
		// package.
		String resourceName = "Level_" + levelId.valueCode();
		
		text.setText(getResources().getIdentifier(resourceName, "string", ZenrevioApplication.getCurrentApplicationPackageName()));
		image.setImageResource(LanguageStatics.getLevelIconIdByLevelName(levelId, parent, false));
		
		// Duplicate category names collapse into one map key.
		for (String catName : CardHelper.get().getCategoriesForLevel(levelId))
		{
			itemsToDisplay.put(catName, new ArrayList<WordData>());
		}
		
		adapter = new CollectionDataListAdapter(itemsToDisplay, parent.getApplicationContext(), levelId);
		adapter.setOnGroupClickedListener(new CollectionDataListAdapter.OnGroupClickedListener()
		{
			@Override
			public void onGroupClicked(int groupPosition)
			{
				if (list.isGroupExpanded(groupPosition))
				{
					list.collapseGroup(groupPosition);
				}
				else
				{
					list.expandGroup(groupPosition);
				}
			}
		});
		// Rebuilds the checkbox state from the whole list. For example, with 2 of 5 groups
		// selected the box is checked with the not-all drawable and tag false. With all 5 selected
		// it gets the all drawable and tag true. With none selected it is unchecked and the tag is
		// false.
		list.setOnGroupSelectedListener(new CollectionDataListAdapter.OnGroupSelected()
		{
			@Override
			public void onGroupSelected(int groupPosition, boolean selected)
			{
				_systemChange = true;
				if (list.areAllGroupSelected())
				{
					checkBox.setButtonDrawable(R.drawable.zenrevio_btn_check_all_items);
					checkBox.setTag(true);
				}
				else
				{
					checkBox.setButtonDrawable(R.drawable.zenrevio_btn_check_not_all_items);
					checkBox.setTag(false);
				}
				if (list.areAnyGroupSelected())
				{
					checkBox.setChecked(true);
				}
				else
				{
					checkBox.setChecked(false);
					checkBox.setTag(false);
				}
				_systemChange = false;
			}
		});
		
		// Attached last, after both listeners are in place.
		list.setAdapter(adapter);

	}
}
