package co.zenrevio.android.shared.application.objects.enums.products;

import co.zenrevio.android.shared.application.ZenrevioApplication;

public enum UnlockedLevelProductEnum {
	
	FREE_L1 ("L1"),
	FREE_L2 ("L2"),
	PAID_L1 ("1"),
	PAID_L2 ("2"),
	PAID_L3 ("3"),
	PAID_L4 ("4"),
	ALL_PAID_LEVELS ("5");
	
	//Constants and fields
	private final String value;
	
	//Constructors
	private UnlockedLevelProductEnum (String valueCode){
		this.value = valueCode;
	}
	
	//Getters
	public String valueOfProduct(){
		// The package name is read on each call, so product ids follow the running application's
		// package, for example "<package>.levelL2".
		return convertToValueOfProduct (this.value);
	}
	
	public UnlockedLevelCodeEnum valueOfCode(){
		// Round-trips through the product string: it builds the string, then lets the code enum
		// map it back.
		return UnlockedLevelCodeEnum.fromValueOfProduct(ZenrevioApplication.getCurrentApplicationPackageName()+".level"+this.value);
	}
	
	//Methods
	private String convertToValueOfProduct (String valueOfCode){
		return ZenrevioApplication.getCurrentApplicationPackageName()+".level"+valueOfCode;
	}
	
	/**Creates <b>UnlockedLevelProductEnum</b> from it's product string
	 * (value of the product can be received by virtue of <b>valueOfProduct()</b> method)
	 * 
	 * @param product - <b>String</b> product, obtained from <b>valueOfProduct()</b> method
	 * @return <b>UnlockedLevelProductEnum</b>
	 * @throws IllegalArgumentException if no corresponding product found
	 */
	public static UnlockedLevelProductEnum fromValueOfProduct (String product){
		for (UnlockedLevelProductEnum c : UnlockedLevelProductEnum.values()) {			
			// A null product matches nothing and throws.
			if (c.valueOfProduct().equals(product)){
				return c;
			}
		}
		throw new IllegalArgumentException("Unknown level product id"+product);
	}
	
	/**Creates <b>UnlockedLevelProductEnum</b> from it's code string
	 * (value of the code can be received by virtue of <b>valueOfCode()</b> method)
	 * 
	 * @param code - <b>String</b> code, obtained from <b>valueCode()</b> method
	 * @return <b>UnlockedLevelProductEnum</b>
	 * @throws IllegalArgumentException if no corresponding code found
	 */
	public static UnlockedLevelProductEnum fromValueOfCode (String code){
		// Unlike UnlockedLevelCodeEnum.fromValueOfCode, a null code throws here instead of
		// returning OWN.
		for (UnlockedLevelProductEnum c : UnlockedLevelProductEnum.values()) {			
			if (c.valueOfCode().valueCode().equals(code)){
				return c;
			}
		}
		throw new IllegalArgumentException("Unknown level code"+code);
	}
}
