/*
 * Feeds an expandable list with word categories as groups and their words as children, keeping
 * per-group selection and open flags in arrays indexed by group position. The constructor fixes
 * the group order from the map's key set and sizes every array once, so the map's keys are
 * expected to stay as they were. Group checkboxes update the selection array and notify
 * OnGroupSelected, while child checkboxes only report through OnResourcesSelectionChangeListener
 * with their group. The last group's button is remembered so its drawable can follow that group's
 * open state on clicks and on setExpanded.
 */
package co.zenrevio.android.collections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import co.zenrevio.android.components.widget.TypefaceManager;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.collections.CollectionItem;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.HashMap;
import java.util.List;

import pl.pelroren.helpers.database.LanguageSupport;

public class CollectionDataListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Level given to the constructor; its collection supplies the word counts shown on group rows.
	 */
	public UnlockedLevelCodeEnum getLevel()
	{
		return level;
	}

	/**
	 * Group keys in display order; index i in selectedGroups and isGroupOpen refers to
	 * categories[i].
	 */
	private String[] categories;
	private HashMap<String, List<WordData>> data;
	private LayoutInflater mInflater;
	// simple notification approach.
	private OnResourcesSelectionChangeListener onResourceSelectionListener = null;
	private OnGroupClickedListener onGroupClickedListener = null;
	private CollectionItem collection;
	private OnGroupSelected onGroupSelectedListener = null;
	private Context context;
	private UnlockedLevelCodeEnum level;

	public boolean[] getSelectedGroups()
	{
		return selectedGroups;
	}

	/**
	 * Scans categories in group order and sets the flag on the first word with that id only, then
	 * stops; returns false when no word matches.
	 */
	public boolean changeSelectStateForItem(int wdataId, boolean state)
	{
		boolean result = false;
		int i = 0;

		while (i < categories.length && !result)
		{
			List<WordData> items = data.get(categories[i]);

			for (WordData wdata : items)
			{
				if (wdata.getWordId() == wdataId)
				{
					wdata.setSelected(state);
					result = true;
					break;
				}
			}
			i++;
		}

		return result;
	}

	public CollectionDataListAdapter(HashMap<String, List<WordData>> data, Context context, UnlockedLevelCodeEnum levelId)
	{
		this.collection = CardHelper.get().getCollections().getCollectionByLevelId(levelId);
		this.data = data;
		this.level = levelId;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The arrays are sized from the key count at construction, while getGroupCount reads the
		// live count, so the two must agree for group indexes to stay in range.
		categories = new String[data.keySet().size()];
		selectedGroups = new boolean[data.keySet().size()];
		isGroupOpen = new boolean[data.keySet().size()];

		// Keys are stored from the last index down, reversing iteration order: keys met as A, B, C
		// become categories C, B, A.
		int pos = data.keySet().size() - 1;

		for (String item : data.keySet())
		{
			categories[pos] = item;
			selectedGroups[pos] = false;
			isGroupOpen[pos] = false;
			pos--;
		}
	}

	private boolean[] selectedGroups;

	private void OnResourceSelection(boolean added, int group)
	{
		if (onResourceSelectionListener != null)
		{
			onResourceSelectionListener.onSelectedResource(added, group);
		}
	}

	/**
	 * Sets every group flag and notifies per group but redraws nothing; checkboxes show the new
	 * state when rows are next built.
	 */
	public void selectAllData(boolean isSelected)
	{
		for (int i = 0; i < selectedGroups.length; i++)
		{
			selectedGroups[i] = isSelected;
			ListenOnGroupSelected(i, isSelected);
		}
	}

	public void setOnResourceSelectionListener(OnResourcesSelectionChangeListener onResourceSelectionListener)
	{
		this.onResourceSelectionListener = onResourceSelectionListener;
	}

	private boolean[] isGroupOpen;
	private ImageButton lastButton;

	/**
	 * manageLastButton runs before the flag flips, so it sees the state from before this click.
	 */
	private void OnGroupClicked(int groupPosition, View view)
	{
		manageLastButton(groupPosition);

		isGroupOpen[groupPosition] = !isGroupOpen[groupPosition];

		if (onGroupClickedListener != null)
		{
			onGroupClickedListener.onGroupClicked(groupPosition);
		}
	}

	public void setOnGroupSelectedListener(OnGroupSelected onGroupSelectedListener)
	{
		this.onGroupSelectedListener = onGroupSelectedListener;
	}

	private void ListenOnGroupSelected(int groupPosition, boolean selected)
	{
		if (onGroupSelectedListener != null)
		{
			onGroupSelectedListener.onGroupSelected(groupPosition, selected);
		}
	}

	/**
	 * Reads the old flag: a last group that was open and is closing gets the end drawable, one
	 * that was closed and is opening gets the plain one. Needs lastButton to have been set by
	 * getGroupView for the last group.
	 */
	private void manageLastButton(int groupPosition)
	{
		if (groupPosition == getGroupCount() - 1)
		{
			if (isGroupOpen[groupPosition])
			{
				lastButton.setImageResource(R.drawable.coll_kategoria_end);
			}
			else
			{
				lastButton.setImageResource(R.drawable.coll_kategoria);
			}
		}
	}

	public void setOnGroupClickedListener(OnGroupClickedListener onGroupClickedListener)
	{
		this.onGroupClickedListener = onGroupClickedListener;
	}

	public static interface OnResourcesSelectionChangeListener
	{
		public void onSelectedResource(boolean added, int group);
	}

	public static interface OnGroupClickedListener
	{
		public void onGroupClicked(int group);
	}

	public static interface OnGroupSelected
	{
		public void onGroupSelected(int group, boolean isSelected);
	}

	public String[] getCategories()
	{
		return this.categories;
	}

	public HashMap<String, List<WordData>> getData()
	{
		return this.data;
	}

	/**
	 * Marks a group open without notifying listeners; positions at or past the group count are
	 * ignored.
	 */
	public void setExpanded(int pos)
	{
		if (pos < isGroupOpen.length)
		{
			manageLastButton(pos);
			isGroupOpen[pos] = true;
			return;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) // Return items
	{
		String category = categories[groupPosition];
		return data.get(category).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{

		// A new row is inflated on every call and convertView is not reused, so a listener from an
		// earlier row never fires on this one.
		convertView = mInflater.inflate(R.layout.collection_object_control_child_view, parent, false);

		final ImageButton button = (ImageButton) convertView.findViewById(R.id.mainButton);

		final CheckBox chBox = (CheckBox) convertView.findViewById(R.id.checkBox);

		if (groupPosition == getGroupCount() - 1 && isLastChild)
		{
			button.setImageResource(R.drawable.coll_slowo_end);
		}

		TextView itemName = (TextView) convertView.findViewById(R.id.categoryNameText);

		TextView topItemName = (TextView) convertView.findViewById(R.id.topLangWord);

		WordData item = (WordData) getChild(groupPosition, childPosition);
		// The child box mirrors its group's selection, not the word's own selected flag.
		chBox.setChecked(selectedGroups[groupPosition]);

		chBox.setTag(item.getWordId());
		chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only the group position and new state are reported; neither selectedGroups nor
				// the word's selected flag changes here.
				OnResourceSelection(isChecked, groupPosition);
			}
		});

		// With learn language Lang_1, word12 goes to the top line and word11 to the main text; any
		// other language swaps them.
		if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_1)
		{
			topItemName.setText(item.getWord12());
			itemName.setText(item.getWord11());
		}
		else
		{
			topItemName.setText(item.getWord11());
			itemName.setText(item.getWord12());
		}

		TypefaceManager.updateLayoutFont(convertView);
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		String category = categories[groupPosition];
		return data.get(category).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		String category = categories[groupPosition];
		return data.get(category);
	}

	@Override
	public int getGroupCount()
	{
		return data.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		convertView = mInflater.inflate(R.layout.collection_object_control_view, parent, false);
		convertView.setTag(categories[groupPosition]);

		final ImageButton button = (ImageButton) convertView.findViewById(R.id.mainButton);
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				OnGroupClicked(groupPosition, v);
			}
		});

		// The last view built for the last group becomes lastButton, so manageLastButton changes
		// the row currently shown.
		if (groupPosition == getGroupCount() - 1)
		{
			button.setImageResource(R.drawable.coll_kategoria_end);
			lastButton = button;
		}

		CheckBox chbox = (CheckBox) convertView.findViewById(R.id.checkBox);

		chbox.setTag(false);
		// As in getChildView, the stored selection is shown before the listener is attached.
		chbox.setChecked(selectedGroups[groupPosition]);
		chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// After construction, only this listener and selectAllData write selectedGroups.
				selectedGroups[groupPosition] = isChecked;
				ListenOnGroupSelected(groupPosition, isChecked);
			}
		});

		TextView itemName = (TextView) convertView.findViewById(R.id.categoryNameText);
		TextView itemCount = (TextView) convertView.findViewById(R.id.categoryCountText);

		String catName = categories[groupPosition];
		itemName.setText(catName);

		// The count comes from the collection's category size, not from the size of the list held
		// in data.
		int count = collection.getCategorySize(catName);

		String itemCountLabel = context.getResources().getString(R.string.Collection_word_count);
		// Each "[count]" in the Collection_word_count string is replaced, so a size of 12 shows as
		// 12 in that place.
		itemCountLabel = itemCountLabel.replace("[count]", String.valueOf(count));

		itemCount.setText(itemCountLabel);

		TypefaceManager.updateLayoutFont(convertView);
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
