/*
 * Shows word search results as rows, each with two word texts, a checkbox and, for levels that are
 * not allowed, a level label instead of the checkbox. Selection state is stored on each WordDataEx
 * item rather than in the row views, so a rebuilt row shows the same check. fillSearchData is
 * called once the user has made choices and passes every selected item's level, category and word
 * id to the shared CreateCollectionDataPack instance.
 */
package pl.pelroren.zenrevio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import co.zenrevio.android.collections.CreateCollectionDataPack;
import co.zenrevio.android.components.widget.TypefaceManager;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.LevelsManager;
import pl.pelroren.zenrevio.items.WordDataEx;

public class SearchItemsArrayAdapter extends ArrayAdapter<WordDataEx> {
	private Context context;
 	private WordDataEx[] _data;
 	private Activity parent;
 	
 	/**
 	 * Writes the checkbox state back to the item at this position; getView reads it again through
 	 * isSelected and fillSearchData filters on it.
 	 */
 	private void CheckItem(boolean checked, int position)
 	{
 		getItem(position).setSelected(checked);
 	}
 	
 	public SearchItemsArrayAdapter(Context context, WordDataEx[] objects, Activity parent) {
		super(context, R.layout.search_result_object_view, objects);
		this.context = context;
		this._data = objects;
		this.parent = parent;
	}
 	
 	/**
 	 * Goes through items in adapter order and skips unselected ones. Nothing here clears the
 	 * flags, so a second call passes the same items to addCardId again.
 	 */
 	public void fillSearchData(){
		for (int i=0;i<this.getCount();i++){
			WordDataEx item = this.getItem(i);
			if (item.isSelected()){
				CreateCollectionDataPack.getInstance().addCardId(item.getParentLevel(), item.getParentCategory(),item.getWordId());
			}
		}
		
 	}
 	
 	public interface OnItemCheckInSearch{
 		void itemChecked(boolean checked, int WordId);
 	}
 	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		View rowView = inflater.inflate(R.layout.search_result_object_view, parent, false);
 		WordDataEx data = _data[position];
 		
 		  TextView categoryNameTextLang1 = (TextView) rowView.findViewById(R.id.categoryNameTextLang1);
		  TextView categoryNameTextLang2 = (TextView) rowView.findViewById(R.id.categoryNameTextLang2);
		  CheckBox isSelected = (CheckBox)rowView.findViewById(R.id.checkBox);
		  // The listener below reads the row position back from this tag to find which item to
		  // update.
		  isSelected.setTag(position);
		  // The state is restored before the listener is attached, so setting it here does not
		  // call CheckItem.
		  isSelected.setChecked(data.isSelected());
		  isSelected.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			  
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				int pos = (Integer)buttonView.getTag();
				CheckItem(isChecked, pos);
			} 
		  });
	 // With Lang_1 as the learn language, word12 goes to the first text view and word11 to the
	 // second; any other language swaps them.
	 if (SettingsController.get().getLearnLanguage() == LanguageSupport.Lang_1){
		  categoryNameTextLang1.setText(data.getWord12());
		  categoryNameTextLang2.setText(data.getWord11());
	 }
	 else
	 {
		  categoryNameTextLang1.setText(data.getWord11());
		  categoryNameTextLang2.setText(data.getWord12());
	 }
		  
		  TextView levelNameText = (TextView) rowView.findViewById(R.id.levelNameText);
		  UnlockedLevelCodeEnum uVal = UnlockedLevelCodeEnum.fromValueOfCode(data.getParentLevel());
		  
		  // Hiding the checkbox keeps words from levels that are not allowed out of the selection.
		  // The label text is Level_name with "[lvlname]" replaced by the parent level code.
		  if (!LevelsManager.get().isLevelAllowed(uVal) ){
			  isSelected.setVisibility(View.GONE);
			  String lNameTxt = this.getContext().getResources().getString(R.string.Level_name).replace("[lvlname]", data.getParentLevel());
			  levelNameText.setText(lNameTxt);
			  levelNameText.setVisibility(View.VISIBLE);	  
		  }
		  else{
			  levelNameText.setVisibility(View.GONE);
		  }


		  
	 // Only the row at the last array index gets the end image on its main button.
	 if(position==_data.length-1){
			ImageButton addToCollection = (ImageButton) rowView.findViewById(R.id.mainButton);
			addToCollection.setImageResource(R.drawable.coll_slowo_end);
	 }
 	
	 
	 // Fonts are applied after every text has been set, so no view is filled in afterwards.
	 TypefaceManager.updateLayoutFont(rowView);
	 
	 return rowView;
	}

 	
 	
}
