/*
 * Composite button that inflates an icon-button layout into itself. It exposes the layout's image
 * button, image and text through getters, so callers can set them directly.
 */
package pl.pelroren.zenrevio.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenrevio.android.components.widget.TypefaceManager;
import co.zenrevio.android.shared.application.R;

public class ZenrevioButtonWithIcon extends RelativeLayout {

	private ImageButton itemButton;
	private ImageView itemImage;
	private TextView itemText;
	
	
	
	
	public TextView getItemText() {
		return itemText;
	}

	public ImageButton getItemButton() {
		return itemButton;
	}

	public ImageView getItemImage() {
		return itemImage;
	}

	public ZenrevioButtonWithIcon(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		
		
		resolveViewItems(context);
	}

	public ZenrevioButtonWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		resolveViewItems(context);
	}
	
	private void resolveViewItems(Context context){
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icon_button_view, this);
		itemButton = (ImageButton) this.findViewById(R.id.checkable_items_button);
		itemImage = (ImageView) this.findViewById(R.id.imagePlaceholder);
		itemText = (TextView) this.findViewById(R.id.buttonTextPlaceholder);
	}
	/**
	 * Only this constructor also applies TypefaceManager's font update to the inflated views; the
	 * two XML constructors leave the fonts as inflated.
	 */
	public ZenrevioButtonWithIcon(Context context) {
		super(context); 
		resolveViewItems(context);
		TypefaceManager.updateLayoutFont(this);
	}

}
