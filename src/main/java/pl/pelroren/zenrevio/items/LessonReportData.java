package pl.pelroren.zenrevio.items;

/**
 * Przechowuje dane dotyczace ukonczonej (przerobionej) lekcji.
 */
public class LessonReportData {

	/**
	 * Ilosc znanych slow.
	 */
	private int knowCounter = 0;
	
	/**
	 * Ilosc nie znamych slow.
	 */
	private int dontKnowCounter = 0;
	
	/**
	 * Ilosc niepewnych - nie znanych slow.
	 */
	private int notSureCounter = 0;
	
	
	/**
	 * Konstruktor domyslny(puste liczniki)
	 */
	public LessonReportData() {
	} 
	
	/**
	 * Konstruktor
	 * @param knowCounter Ilosc slow znanych
	 * @param dontKnowCounter  Ilosc slow nieznanych
	 * @param notSureCounter Ilosc slow nie pewnych
	 */
	public LessonReportData(int knowCounter, int dontKnowCounter, int notSureCounter) {
		this.knowCounter = knowCounter;
		this.dontKnowCounter = dontKnowCounter;
		this.notSureCounter = notSureCounter;
	}

	/**
	 * Reset counters
	 */
	public void resetCounters(){
		this.knowCounter = this.dontKnowCounter = this.notSureCounter = 0;
	}
	/**
	 * Calkowita ilosc wszystkich slow
	 * @return Calkowita ilosc slow
	 */
	public int getTotalCount(){
		return  this.knowCounter + this.dontKnowCounter + this.notSureCounter ;
	}
	
	/**
	 * Returns float so the percent methods divide in floating point. Integer division would give 0
	 * for any part smaller than the total.
	 */
	private float _getTotal(){
		return getTotalCount();
	}
	
	/**
	 * Procentowa ilosc slow znanych.
	 * @return Procentowa ilosc slow znanych
	 */
	public float getKnowPercent(){
		// Each percent is rounded on its own, so the three can sum to 99 or 101; counts 1, 1, 1
		// give 33 each. With all counters at 0 the division is NaN and Math.round returns 0.
		return  Math.round( (knowCounter / this._getTotal()) * 100);
	} 
	
	/**
	 * Procentowa ilosc nieznanych slow
	 * @return Procentowa ilosc nieznanych slow
	 */
	public float getDontKnowPercent(){
		return Math.round(  (dontKnowCounter / this._getTotal()) * 100);
	} 
	
	/**
	 * Procentowa ilosc niepewnych slw
	 * @return Procentowa ilosc niepewnych slw
	 */
	public float getNotSurePercent(){
		return Math.round( (notSureCounter / this._getTotal()) * 100);
	}

	/**
	 * zwraca liczbe slow znanych
	 * @return liczba slow znanych
	 */
	public int getKnowCounter() {
		return knowCounter;
	}

	/**
	 * Increment  liczbe slow znanych
	 */
	public void addKnowCounter() {
		this.knowCounter += 1;
	} 

	/**
	 * zwraca liczbe slow nieznanych
	 * @return liczba slow nieznanych
	 */
	public int getDontKnowCounter() {
		return dontKnowCounter;
	}

	/**
	 * Increment  liczbe slow nieznanych
	 */
	public void addDontKnowCounter() {
		this.dontKnowCounter += 1 ;
	} 

	/**
	 * Zwraca liczbe slow nie pewnych
	 * @return liczba slow nie pewnych
	 */
	public int getNotSureCounter() {
		return notSureCounter;
	}

	/**
	 * Increment  liczbe slow nie pewnych
	 */
	public void addNotSureCounter() {
		this.notSureCounter += 1 ;
	} 
}
