/*
 * Builds a vertical checklist of word categories from a CollectionDataListAdapter. setAdapter adds
 * a header row from the adapter for each group, then a hidden container, so header i sits at child
 * 2i and its container at 2i+1. Word rows are loaded into a container lazily from CardHelper for
 * the adapter's level, on the first expand, search hit or user selection of the group. Header and
 * word checkboxes keep each other in step through the two adapter listeners, and the
 * _systemSelection and _crossSelection flags stop those updates from echoing back.
 * fillSelectedResources then copies the result into the CreateCollectionDataPack singleton.
 */
package pl.pelroren.zenrevio.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.zenrevio.android.collections.CollectionDataListAdapter;
import co.zenrevio.android.collections.CreateCollectionDataPack;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CollectionsBrowser extends LinearLayout {

	/**
	 * Source of the header and word row views and of the category list; every method that reads it
	 * needs setAdapter to have run first.
	 */
	public CollectionDataListAdapter adapter;

	/**
	 * Word-row containers indexed by group position, allocated in setAdapter; a container stays
	 * empty until addChildrenToGroup fills it.
	 */
	LinearLayout[] groupContainers;

	/**
	 * True while code rather than the user is changing checkboxes: onSelectedResource then ignores
	 * word-row changes, and selectGroupChild skips loading rows that were never loaded.
	 */
	private boolean _systemSelection = false;
	/**
	 * True while onSelectedResource updates a header checkbox, so selectGroupChild returns at once
	 * if that change reaches it, and the word rows keep their own states.
	 */
	protected boolean _crossSelection = false;

	/**
	 * Outside listener, told about group changes after this view has updated its own checkboxes.
	 */
	private CollectionDataListAdapter.OnGroupSelected onGroupSelectedListener = null;

	
	
	/**
	 * Checks (or, with state false, unchecks) the word row whose Integer tag equals wordID, in
	 * every group whose header tag equals catName.
	 */
	public void selectSearchResources(String catName, int wordID, boolean state) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			RelativeLayout item = (RelativeLayout) getChildAt(i * 2);
			if (catName.equals(item.getTag())) {
				LinearLayout groupView = groupContainers[i];

				// A group that was never opened has no rows yet, so they are loaded first; this
				// lets a search hit be checked in an unexpanded group.
				if (groupView.getChildCount() < 1) {
					addChildrenToGroup(i, groupView);
				}
				for (int j = 0; j < groupView.getChildCount(); j++) {
					RelativeLayout rl = (RelativeLayout) groupView.getChildAt(j);
					CheckBox chbox = (CheckBox) rl.getChildAt(1);

					// Word checkboxes carry their word id as an Integer tag.
					if (wordID == ((Integer) chbox.getTag()).intValue()) {
						chbox.setChecked(state);
					}
				}
			}
		}

	}

	/**
	 * Only checked headers count. When a header's Boolean tag marks the whole group as selected,
	 * one (level code, category name) pair is added to the full categories. Otherwise the ids of
	 * the checked word rows are added to the card data. For example, a checked header tagged false
	 * with two of three words checked adds just those two ids. Nothing is cleared first, so a
	 * second call appends again.
	 */
	public void fillSelectedResources(UnlockedLevelCodeEnum defLevel) {
		Logs.log("Rozpoczynam procedure");
		for (int i = 0; i < adapter.getGroupCount(); i++) {

			RelativeLayout item = (RelativeLayout) getChildAt(i * 2);
			CheckBox cBox = (CheckBox) item.getChildAt(1);

			if (cBox.isChecked()) {
				Logs.log("Kategoria " + item.getTag() + " cala zaznaczona ? " + cBox.getTag());
				if ((Boolean) cBox.getTag()) {
					CreateCollectionDataPack.getInstance().getFullCategories().add(new BasicNameValuePair(defLevel.valueCode(), (String) item.getTag()));
				} else {

					LinearLayout groupView = groupContainers[i];
					int counter = 0;
					if (groupView.getChildCount() > 0) {
						for (int j = 0; j < groupView.getChildCount(); j++) {
							RelativeLayout rl = (RelativeLayout) groupView.getChildAt(j);
							CheckBox chbox = (CheckBox) rl.getChildAt(1);
							if (chbox.isChecked()) {
								counter++;
								Logs.log("Karta " + String.valueOf(counter) + " dodana  :: " + chbox.getTag());
								CreateCollectionDataPack.getInstance().getOnlyCardData().add((Integer) chbox.getTag());
							}
						}
					}
				}
			}
		}
		Logs.log("Koncze procedure");
	}

	AttributeSet attributes;

	public CollectionsBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept so that createGroupChildren can build the group containers with the same
		// attributes.
		attributes = attrs;
		this.setOrientation(VERTICAL);
	}

	public CollectionsBrowser(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
	}

	/**
	 * Loads the word rows if needed before making the container visible.
	 */
	public void expandGroup(int position) {
		checkGroupChildren(position);
		groupContainers[position].setVisibility(View.VISIBLE);

	}

	/**
	 * Loads the rows when the adapter reports no children for the group.
	 */
	private void checkGroupChildren(int position) {
		if (adapter.getChildrenCount(position) < 1) {
			addChildrenToGroup(position, groupContainers[position]);
		}
	}

	/**
	 * Returns false, instead of throwing, before setAdapter or for a position past the last group.
	 */
	public boolean isGroupExpanded(int groupPosition) {
		return groupContainers != null && groupContainers.length > groupPosition && groupContainers[groupPosition].getVisibility() == View.VISIBLE;
	}

	public void collapseGroup(int position) {
		groupContainers[position].setVisibility(View.GONE);
	}

	/**
	 * Fetches the category's words for the adapter's level and stores the list in the adapter's
	 * data map under the category name. It then appends one row view per word and marks the final
	 * one as last. Rows are appended without clearing, so callers call it only when the group
	 * looks empty.
	 */
	private void addChildrenToGroup(int group, LinearLayout layout) {
		String categoryName = adapter.getCategories()[group];
		UnlockedLevelCodeEnum level = adapter.getLevel();
		List<WordData> data = CardHelper.get().getCategoryChildren(categoryName, level);
		adapter.getData().put(categoryName, data);
		int groupSize = data.size();
		for (int i = 0; i < groupSize; i++) {
			boolean isLast = i == groupSize - 1;
			layout.addView(adapter.getChildView(group, i, isLast, null, this));
		}
	}

	/**
	 * Creates the group's container, hidden at first, reusing the browser's XML attributes when
	 * there are any. It stores the container in groupContainers, which must already be allocated.
	 */
	private LinearLayout createGroupChildren(int group) {

		LinearLayout layout;
		if (attributes == null) {
			layout = new LinearLayout(getContext());
		} else {
			layout = new LinearLayout(getContext(), attributes);
		}
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setVisibility(View.GONE);
		groupContainers[group] = layout;
		return layout;
	}

	/**
	 * True only when every header is checked and tagged as fully selected; it is also true when
	 * there are no groups.
	 */
	public boolean areAllGroupSelected() {
		boolean result = true;
		for (int i = 0; i < adapter.getGroupCount(); i++) {

			CheckBox cBox = getChildCheckBox(i);

			// The cast requires each checked header to carry a Boolean tag.
			if (cBox.isChecked() && (Boolean) cBox.getTag()) {
				result = true;
			} else {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * False when there are no groups.
	 */
	public boolean areAnyGroupSelected() {
		boolean result = false;
		for (int i = 0; i < adapter.getGroupCount(); i++) {

			CheckBox cBox = getChildCheckBox(i);

			if (cBox.isChecked()) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Applies a header change to the group's word rows: it tags the header as fully selected and
	 * sets each loaded word checkbox to isSelected. Under selectAllGroups, only rows that are
	 * already loaded are changed.
	 */
	private void selectGroupChild(int group, boolean isSelected) {

		if (_crossSelection) {
			return;
		}
		if (!_systemSelection) {
			checkGroupChildren(group);
		}

		getChildCheckBox(group).setTag(true);
		for (int i = 0; i < groupContainers[group].getChildCount(); i++) {
			RelativeLayout item = (RelativeLayout) groupContainers[group].getChildAt(i);
			CheckBox cBox = (CheckBox) item.getChildAt(1);
			cBox.setChecked(isSelected);
		}
	}

	/**
	 * Sets every header to isSelected and tags each as fully selected. _systemSelection is held
	 * for the whole loop, so the word-row changes this causes do not recompute the headers.
	 */
	public void selectAllGroups(boolean isSelected) {

		int adapterSize = adapter.getGroupCount();

		_systemSelection = true;
		for (int i = 0; i < adapterSize; i++) {

			RelativeLayout item = (RelativeLayout) getChildAt(i * 2);
			CheckBox cBox = (CheckBox) item.getChildAt(1);
			cBox.setChecked(isSelected);
			cBox.setTag(true);
		}

		_systemSelection = false;
	}

	private CheckBox getChildCheckBox(int groupId) {
		// Each header row sits at child 2*groupId, with its checkbox as its second child.
		CheckBox cBox = (CheckBox) ((RelativeLayout) getChildAt(groupId * 2)).getChildAt(1);
		return cBox;
	}

	/**
	 * Returns true for an empty container, so a group whose rows were never loaded counts as fully
	 * selected.
	 */
	private boolean areAllChildrenFromTheGroupSelected(int group) {
		boolean result = true;
		LinearLayout groupView = groupContainers[group];
		if (groupView.getChildCount() > 0) {
			for (int j = 0; j < groupView.getChildCount(); j++) {
				RelativeLayout rl = (RelativeLayout) groupView.getChildAt(j);
				CheckBox chbox = (CheckBox) rl.getChildAt(1);
				if (!chbox.isChecked()) {
					result = false;
					break;
				}

			}
		}
		return result;
	}

	public void setOnGroupSelectedListener(CollectionDataListAdapter.OnGroupSelected onGroupSelectedListener) {
		this.onGroupSelectedListener = onGroupSelectedListener;
	}

	private void ListenOnGroupSelected(int groupPosition, boolean selected) {
		if (onGroupSelectedListener != null) {
			onGroupSelectedListener.onGroupSelected(groupPosition, selected);
		}
	}

	/**
	 * Registers both adapter listeners before creating any rows, then adds a header and a
	 * container for each group. This order gives the header-at-2i layout that every index lookup
	 * in this class relies on.
	 */
	public void setAdapter(CollectionDataListAdapter _adapter) {
		adapter = _adapter;

		adapter.setOnGroupSelectedListener(new CollectionDataListAdapter.OnGroupSelected() {

			@Override
			public void onGroupSelected(int groupPosition, boolean selected) {
				CollectionsBrowser.this.selectGroupChild(groupPosition, selected);
				CollectionsBrowser.this.ListenOnGroupSelected(groupPosition, selected);
			}
		});

		adapter.setOnResourceSelectionListener(new CollectionDataListAdapter.OnResourcesSelectionChangeListener() {

			@Override
			public void onSelectedResource(boolean added, int group) {

				// if system selection then ignore selection
				if (!_systemSelection) {

					// Recomputes the header as checked when any word is checked. Both flags are
					// set around the change so it does not flow back into the word rows.
					CheckBox box = getChildCheckBox(group);
					_systemSelection = true;
					_crossSelection = true;

					if (!isAnyChildFromTheGroupSelected(group)) {
						box.setChecked(false);
					} else {
						box.setChecked(true);
					}
					_crossSelection = false;
					_systemSelection = false;

					// The drawable and the Boolean tag mark a partial or a full selection;
					// fillSelectedResources and areAllGroupSelected read this tag.
					if (!areAllChildrenFromTheGroupSelected(group)) {
						box.setButtonDrawable(R.drawable.zenrevio_btn_check_not_all_items);
						box.setTag(false);
					} else {
						box.setButtonDrawable(R.drawable.zenrevio_btn_check_all_items);
						box.setTag(true);
					}

					// Passes on whether a word was added, not the header's new state.
					ListenOnGroupSelected(group, added);
				}
			}
		});

		int adapterSize = adapter.getGroupCount();
		groupContainers = new LinearLayout[adapterSize];

		for (int i = 0; i < adapterSize; i++) {
			boolean isLast = i == adapterSize - 1;
			this.addView(adapter.getGroupView(i, isLast, null, this));
			this.addView(createGroupChildren(i));
		}

	}

	/**
	 * Returns false for an empty container.
	 */
	protected boolean isAnyChildFromTheGroupSelected(int group) {
		boolean result = false;
		for (int i = 0; i < groupContainers[group].getChildCount(); i++) {
			RelativeLayout item = (RelativeLayout) groupContainers[group].getChildAt(i);
			CheckBox cBox = (CheckBox) item.getChildAt(1);
			if (cBox.isChecked()) {
				result = true;
				break;
			} else {
				result = false;
			}
		}
		return result;
	}
}
