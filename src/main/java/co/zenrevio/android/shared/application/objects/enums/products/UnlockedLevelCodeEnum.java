package co.zenrevio.android.shared.application.objects.enums.products;

/**
 * Code strings must match UnlockedLevelProductEnum pairwise. OWN has no product counterpart.
 */
public enum UnlockedLevelCodeEnum {

	FREE_L1 ("L1"),
	FREE_L2 ("L2"),
	PAID_L1 ("1"),
	PAID_L2 ("2"),
	PAID_L3 ("3"),
	PAID_L4 ("4"),
	ALL_PAID_LEVELS ("5"),
	
	/**
	 *<b>OWN</b> is returned by <b>fromValueOfCode()</b> for a null code
	 */
	OWN ("OWN");
	
	//Constants and fields
	private final String value;
	
	//Constructors
	private UnlockedLevelCodeEnum (String valueCode){
		this.value = valueCode;
	}
	
	//Getters
	public String valueCode (){
		return this.value;
	}
	
	/**
	 * Throws IllegalArgumentException for OWN, because no product constant has the code "OWN".
	 */
	public UnlockedLevelProductEnum valueOfProduct(){
		return UnlockedLevelProductEnum.fromValueOfCode(this.value);
	}
	
	//Methods
	/**Creates <b>UnlockedLevelCodeEnum</b> from it's codestring
	 * (value of the code can be received by virtue of <b>valueCode()</b> method)
	 * 
	 * @param code - <b>String</b> code, obtained from <b>valueCode()</b> method
	 * @return <b>UnlockedLevelCodeEnum</b>, or <b>OWN</b> if code is null
	 * @throws IllegalArgumentException if no corresponding code found
	 */
	public static UnlockedLevelCodeEnum fromValueOfCode (String code){
		
		// Null maps to OWN, and an explicit "OWN" also matches OWN in the loop. Matching is
		// case-sensitive.
		if (code!=null){
		
			for (UnlockedLevelCodeEnum c : values()) {			
				if (c.valueCode().equals(code)){
					return c;
				}
			}
			
			throw new IllegalArgumentException("Unknown level code: "+code);
		
		}else{
			return UnlockedLevelCodeEnum.OWN;
		}
	}
	
	/**Creates <b>UnlockedLevelCodeEnum</b> from it's product string
	 * (value of the code can be received by virtue of <b>valueOfProduct()</b> method)
	 * 
	 * @param string - <b>String</b> product, obtained from <b>valueOfProduct()</b> method
	 * @return <b>UnlockedLevelCodeEnum</b>
	 * @throws IllegalArgumentException if no corresponding product found
	 */
	public static UnlockedLevelCodeEnum fromValueOfProduct (String string){
		
		UnlockedLevelCodeEnum ulce = null;
		// This call already throws for an unknown string, so the final else is reached only if a
		// product constant has no branch here.
		UnlockedLevelProductEnum level = UnlockedLevelProductEnum.fromValueOfProduct(string);		
		
		// For example, "<package>.level3" resolves to PAID_L3 and then to this enum's PAID_L3.
		if (level==UnlockedLevelProductEnum.FREE_L1){
			ulce = UnlockedLevelCodeEnum.FREE_L1;
		} else if (level==UnlockedLevelProductEnum.FREE_L2){
			ulce = UnlockedLevelCodeEnum.FREE_L2;
		} else if (level==UnlockedLevelProductEnum.PAID_L1){
			ulce = UnlockedLevelCodeEnum.PAID_L1;
		} else if (level==UnlockedLevelProductEnum.PAID_L2){
			ulce = UnlockedLevelCodeEnum.PAID_L2;
		} else if (level==UnlockedLevelProductEnum.PAID_L3){
			ulce = UnlockedLevelCodeEnum.PAID_L3;
		} else if (level==UnlockedLevelProductEnum.PAID_L4){
			ulce = UnlockedLevelCodeEnum.PAID_L4;
		} else if (level==UnlockedLevelProductEnum.ALL_PAID_LEVELS){
			ulce = UnlockedLevelCodeEnum.ALL_PAID_LEVELS;
		} else{
			throw new IllegalArgumentException("Unknown level product id: "+string);
		}
		
		return ulce;
	}	
}
