package nl.ixvodex.fews.adapter.calibration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorDataSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/** CalibrationDataSet is een container-object om CalibrationData-objecten, TimeSeriesArrays
 * te bewaren.
 * Aanvullende gegevens worden bewaard in CalibrationStopCriteria en PerformanceIndicatorDataSet.
 *
 * Vanuit CalibrationDataSet kunnen de Data opgevraagd worden. Tevens kunnen bewerkingen uitgevoerd worden
 * op een reeks van CalibrationData objecten, bijv. sorteren.
 *
 */
public class CalibrationDataSet {
	/**
	 * mapCalibrationData and listCalibrationData hold the same CalibrationData objects. The map
	 * finds an entry by owner name, and the list gives the order used for sorting, indexing and
	 * matrix columns. All adds and removes update both, so size() (the map) matches the list
	 * length.
	 */
	private HashMap mapCalibrationData;
	private ArrayList listCalibrationData = new ArrayList();
	private HashMap mapTimeSeriesSet;
	private PerformanceIndicatorDataSet performanceIndicatorDataSet;
	private ModuleInstanceDescriptor moduleInstanceDescriptor;
	private String moduleParFileVersion;
	private CalibrationStopCriteria calibrationStopCriteria;
	private String originalOwnerName;
	/**
	 * Holds Integer time-step positions that are missing or unreliable in any calculated series or
	 * in the observed series. It is rebuilt on every getCalculatedValues or getObservedValues
	 * call.
	 */
	private ArrayList listIndexOfUnReliableValue;
	/**
	 * Also stored in the map and list by the public constructor, so it counts in size(), is sorted
	 * with the rest, and gives a column in every matrix until clearCalibrationRunData.
	 */
	private CalibrationData originalData;

	/**
	 * These names are keys in mapTimeSeriesSet, series names inside each CalibrationData, and are
	 * passed to PerformanceIndicatorDataSet, so renaming one affects all three.
	 */
	public static String CALCULATEDSERIES = "calculatedSeries";
	public static String OBSERVEDSERIES = "observedSeries";
	public static String PERFORMANCEINDEX = "performanceindex";

	private CalibrationDataSet() {
		mapCalibrationData = new HashMap();
		mapTimeSeriesSet = new HashMap();
		performanceIndicatorDataSet = null;
		originalOwnerName = null;
		calibrationStopCriteria = new CalibrationStopCriteria();
		originalData = null;

		return;
	}

/**
 *
 * @param piParameters PiParameters--> de originele parameterset
 */
	public CalibrationDataSet(PiParameters piParameters) {
		// this() must run first so that the map and list exist before setCalibrationData stores
		// the original.
		this();
		originalOwnerName = piParameters.getOwnerName();
		// Never null here: the map is still empty, so the add branch always succeeds.
		originalData = setCalibrationData(piParameters);
		return;
	}

	/**
	 * clearCalibrationRunData; roept de cleanup van alle opgeslagen runs.
	 *
	 */
	public void clearCalibrationRunData() {
		// Clearing before replacing also empties any list returned earlier by sortCalibrationData.
		// originalData itself is kept, but lookups by its owner name now return null.
		mapCalibrationData.clear();
		listCalibrationData.clear();
		listCalibrationData = new ArrayList();
		mapCalibrationData = new HashMap();
		return;
	}

	/**
	 * sortCalibrationData;
	 *
	 * @return ArrayList met gesorteerde CalibrationDataset; sortering op basis van
	 * 			compareTo
	 */
	public ArrayList sortCalibrationData() {
		// Sorts the internal list in place and returns it, not a copy. The new order changes
		// getCalibrationData(int), the search order for the observed series, and the column order
		// of every matrix.
		Collections.sort(listCalibrationData);
		return listCalibrationData;
	}

	/**
	 * sortCalibrationData
	 *  @param comparator Comparator; sorteer op basis van comparator
	 * @return ArrayList met gesorteerde CalibrationDataset; sortering op basis van
	 * 			opgegeven comparator
	 */
	public ArrayList sortCalibrationData(Comparator comparator) {
		Collections.sort(listCalibrationData, comparator);
		return listCalibrationData;
	}

	/**
	 * getCalibrationData;
	 * @param index int
	 * @return CalibrationData CalibrationData behorend bij opgegeven index;
	 *  		null als index buiten bereik van de set-->size()
	 */
	public CalibrationData getCalibrationData(int index) {
		// Only the upper bound yields null; index must be zero or more.
		if (index < listCalibrationData.size())
			return (CalibrationData) listCalibrationData.get(index);
		return null;
	}

	public CalibrationData getOriginalCalibrationData() {
		return originalData;
	}

	public String getOriginalCalibrationDataOwnerName() {
		return originalOwnerName;
	}

	/**
	 * getCalibrationData
	 * @param ownerName String; ownerName bepaalt welke CalibrationData opgeleverd moet worden
	 * @return CalibrationData; CalibrationData met opgegeven ownerName
	 */
	public CalibrationData getCalibrationData(String ownerName) {
		if (mapCalibrationData.keySet().contains(ownerName)) {
			return (CalibrationData) mapCalibrationData.get(ownerName);
		}
		return null;
	}

	/**
	 * getCalculatedTimeSeriesSet
	 * @return TimeSeriesSet; opgeslagen TimeSeriesSet met de berekende Timeseries;
	 * 			null als geen Set aanwezig
	 */
	public TimeSeriesSet getCalculatedTimeSeriesSet() {
		if (mapTimeSeriesSet.keySet().contains(CALCULATEDSERIES)) {
			return (TimeSeriesSet) mapTimeSeriesSet.get(CALCULATEDSERIES);
		}
		return null;
	}

	/**
	 * getObservedTimeSeriesSet
	 * @return TimeSeriesSet; opgeslagen TimeSeriesSet met de benodigde
	 * 			observed data sets; null indien geen set aanwezig
	 */
	public TimeSeriesSet getObservedTimeSeriesSet() {
		if (mapTimeSeriesSet.keySet().contains(OBSERVEDSERIES)) {
			return (TimeSeriesSet) mapTimeSeriesSet.get(OBSERVEDSERIES);
		}
		return null;
	}

	/**
	 * getIndicatorTimeSeriesSet
	 * @return TimeSeriesSet opgeslagen TimeSeriesSet met de indicatorwaardes;
	 * 			null als geen waardes aanwezig
	 */
	public TimeSeriesSet getIndicatorTimeSeriesSet() {
		if (mapTimeSeriesSet.keySet().contains(PERFORMANCEINDEX)) {
			return (TimeSeriesSet) mapTimeSeriesSet.get(PERFORMANCEINDEX);
		}
		return null;
	}

	/**
	 * setCalculatedTimeSeriesSet
	 * @param timeSeriesSet TimeSeriesSet
	 */
	public void setCalculatedTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
		if (mapTimeSeriesSet.keySet().contains(CALCULATEDSERIES)) {
			mapTimeSeriesSet.remove(CALCULATEDSERIES);
		}
		mapTimeSeriesSet.put(CALCULATEDSERIES, timeSeriesSet);
		return;
	}

	/**
	 * setObservedTimeSeriesSet
	 * @param timeSeriesSet TimeSeriesSet
	 */
	public void setObservedTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
		if (mapTimeSeriesSet.keySet().contains(OBSERVEDSERIES)) {
			mapTimeSeriesSet.remove(OBSERVEDSERIES);
		}
		mapTimeSeriesSet.put(OBSERVEDSERIES, timeSeriesSet);
		return;
	}

	/**
	 * setIndicatorTimeSeriesSet
	 * @param timeSeriesSet TimeSeriesSet
	 */
	public void setIndicatorTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
		if (mapTimeSeriesSet.keySet().contains(PERFORMANCEINDEX)) {
			mapTimeSeriesSet.remove(PERFORMANCEINDEX);
		}
		mapTimeSeriesSet.put(PERFORMANCEINDEX, timeSeriesSet);
		return;
	}

	/**
	 * getObservedTimeSeriesArray
	 * @return TimeSeriesArray TS behorend bij OBSERVEDSERIES als deze is opgegeven
	 * 			in een van de CalibrationDataSet. Indien in geen van de CalibrationData
	 * 			deze is aangetroffen zal er naar de originalCalibrationData gekeken worden.
	 * 			null indien deze series nergens is opgegeven.
	 */
	public TimeSeriesArray getObservedTimeSeriesArray() {
		// The first entry in list order holding an observed series wins, so sorting can change
		// which one is returned.
		CalibrationData Data;
		TimeSeriesArray timeSeriesArray = null;
		for (int i = 0; i < this.size(); i++) {
			Data = (CalibrationData) listCalibrationData.get(i);
			timeSeriesArray = Data.getTimeSeriesArray(OBSERVEDSERIES);
			if (timeSeriesArray != null) {
				return timeSeriesArray;
			}
		}
		// Als nog steeds null dan zoeken in originalData
		if (timeSeriesArray == null) {
			Data = getOriginalCalibrationData();
			timeSeriesArray =
					Data.getTimeSeriesArray(OBSERVEDSERIES);
			// als timeseries nog steeds null is dan wordt null opgeleverd
		}
		return timeSeriesArray;
	}

	/**
	 * getCalculatedTimeSeriesArray
	 * @param ownerName String key waar de CalibrationData wordt bewaard in de
	 * 		calibrationDataSet. Daaruit wordt de TimeSeriesArray gehaald.
	 * @return TimeSeriesArray wordt geleverd door het CalibrationData behorend bij ownerName.
	 * 			null als deze niet is aangetroffen.
	 */
	public TimeSeriesArray getCalculatedTimeSeriesArray(String ownerName) {
		CalibrationData Data;
		if (mapCalibrationData.keySet().contains(ownerName)) {
			Data = (CalibrationData) mapCalibrationData.get(ownerName);
			return Data.getTimeSeriesArray(CALCULATEDSERIES);
		}
		return null;
	}

	/**
	 * getIndicatorValue
	 * @param ownerName String key waar de CalibrationData wordt bewaard in de
	 * 		calibrationDataSet. Daaruit wordt de indicatorvalue opgeleverd.
	 * @return double; indicatorvalue behorend bij het object behorende bij key;
	 * 			-999 als waarde niet bestaat
	 */
	public double getIndicatorValue(String ownerName) {
		CalibrationData Data;
		if (mapCalibrationData.keySet().contains(ownerName)) {
			Data = (CalibrationData) mapCalibrationData.get(ownerName);
			return Data.getIndicatorValue();
		}
		// -999 equals CalibrationStopCriteria.MISSINGVALUE. A stored indicator value of exactly
		// -999 cannot be told apart from an unknown owner.
		return -999;
	}

	/**
	 * setObservedTimeSeriesArray;
	 * slaat de gemeten TS op bij de eerste CalibrationData die deze al bevat,
	 * anders bij de originele CalibrationData
	 */
	public void setObservedTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
		// Only one copy of the observed series is updated: the first entry in list order that
		// already has one, otherwise the original.
		CalibrationData Data;
		TimeSeriesArray tsArray = null;
		// - controleer of ts al bestaat. Indien deze aangetroffen wordt -> aanpassen
		// als deze is voor alle keys hetzelfde
		for (int i = 0; i < this.size(); i++) {
			Data = (CalibrationData) listCalibrationData.get(i);
			tsArray = Data.getTimeSeriesArray(OBSERVEDSERIES);
			if (tsArray != null) {
				Data.setTimeSeriesArray(OBSERVEDSERIES,
						timeSeriesArray);
				break;
			}
		}
		// als nog steeds null dan zoeken in originalData en invoegen
		if (tsArray == null) {
			Data = getOriginalCalibrationData();
			Data.setTimeSeriesArray(OBSERVEDSERIES,timeSeriesArray);
		}
		return;
	}

	/**
	 * setCalculatedTimeSeriesArray
	 * @param ownerName String CalibrationData waaraan een TS moet worden geknoopt
	 * @param timeSeriesArray TimeSeriesArray
	 *
	 * sla TimeSeriesArray op in CalibrationData dat met key ownerName
	 */
	public void setCalculatedTimeSeriesArray(String ownerName,
			TimeSeriesArray timeSeriesArray) {
		CalibrationData Data;
		if (mapCalibrationData.keySet().contains(ownerName)) {
			Data = (CalibrationData) mapCalibrationData.get(ownerName);
			Data.setTimeSeriesArray(CALCULATEDSERIES,timeSeriesArray);
		}
		return;
	}

	/**
	 * setIndicatorTimeSeriesArray
	 * @param ownerName String CalibrationData waaraan een TS moet worden geknoopt
	 * @param timeSeriesArray TimeSeriesArray
	 *
	 * sla TimeSeriesArray op in CalibrationData dat met key ownerName; zet eerste waarde als indicatorValue
	 */
	public void setIndicatorTimeSeriesArray(String ownerName,
			TimeSeriesArray timeSeriesArray) {
		CalibrationData Data;
		if (mapCalibrationData.keySet().contains(ownerName)) {
			// timeSeriesArray must not be null, because its value at index 0 is read as the
			// indicator value.
			Data = (CalibrationData) mapCalibrationData.get(ownerName);
			Data.setTimeSeriesArray(PERFORMANCEINDEX,timeSeriesArray);
			// selectie eerste waarde in TS
			Data.setIndicatorValue(timeSeriesArray.getValue(0));
		}
		return;
	}

	/**
	 * setIndicatorValue
	 * @param ownerName String CalibrationData waaraan een indicatorValue moet worden geknoopt
	 * @param indicatorValue double indicatorValue
	 *
	 * sla indicatorValue op in CalibrationData dat met key ownerName
	 */
	public void setIndicatorValue(String ownerName,
			double indicatorValue) {
		CalibrationData Data;
		if (mapCalibrationData.keySet().contains(ownerName)) {
			Data = (CalibrationData) mapCalibrationData.get(ownerName);
			Data.setIndicatorValue(indicatorValue);
		}
		return;
	}

	/**
	 * addCalibrationData
	 * @param piParameters PiParameters PiParameters te verpakken in een
	 * 		CalibrationData container
	 * @return CalibrationData verpakte set met parameters; null als PiParameter-object dat moet worden ingestopt
	 * 		al aanwezig is.
	 */
	private CalibrationData addCalibrationData(PiParameters piParameters) {
		// voorkom dubbele datasets
		if (mapCalibrationData.keySet().contains(piParameters.getOwnerName()))
			return null;

		CalibrationData Data = new CalibrationData(piParameters);

		// Both containers are updated together so that size() and list indexes stay in step.
		listCalibrationData.add(Data);
		mapCalibrationData.put(piParameters.getOwnerName(),Data);

		return Data;
	}

	/**
	 * addCalibrationData
	 * @param calibrationData CalibrationData CalibrationData toe te voegen
	 * @return CalibrationData null als CalibrationData al aanwezig
	 */
	protected CalibrationData addCalibrationData(CalibrationData calibrationData) {
		// voorkom dubbele datasets
		String OwnerName = calibrationData.getOwnerName();
		// On a duplicate owner name the existing entry is kept and nothing is added.
		if (mapCalibrationData.keySet().contains(OwnerName))
			return null;

		listCalibrationData.add(calibrationData);
		mapCalibrationData.put(OwnerName, calibrationData);

		return calibrationData;
	}


	/**
	 * removeCalibrationData
	 * @param calibrationData CalibrationData te verwijderen CalibrationData-object
	 */
	public void removeCalibrationData(CalibrationData calibrationData) {
		String OwnerName = calibrationData.getOwnerName();
		removeCalibrationData(OwnerName);
	}

    /**
     * removeCalibrationData
     * @param ownerName String te verwijderen CalibrationData-object
     */
	public void removeCalibrationData(String ownerName) {
		CalibrationData Data;

		// The map entry goes first. The list entry is then found by its parameters' owner name.
		if (mapCalibrationData.keySet().contains(ownerName)) {
			mapCalibrationData.remove(ownerName);
		} else {
			return;
		}

		final int nParameters = listCalibrationData.size();
		for (int i = 0; i < nParameters; i++) {
			Data = (CalibrationData) listCalibrationData.get(i);
			PiParameters piParameters2 = Data.getPiParameters();
			String ownerName2 = piParameters2.getOwnerName();
			if (ownerName2.equals(ownerName)) {
				// The break right after remove(i) is needed. The list has shrunk, so the loop
				// bound nParameters would otherwise run past its end.
				listCalibrationData.remove(i);
				break;
			}
		}

		return;
	}

	/**
	 * setCalibrationData
	 * @param piParameters PiParameters om te verpakken PiParameters; nieuw CalibrationData
	 * 		wordt toegekend als ownerName nog niet bestaat, anders bestaand overschrijven met piParameters
	 * @return CalibrationData Container met de opgegeven PiParameters; null als het toevoegen
	 *  		niet lukt (terug verwijzing naar opgegeven object)
	 */
	protected CalibrationData setCalibrationData(PiParameters piParameters) {
		// An existing entry keeps its identity and list position; only its PiParameters are
		// replaced. Both branches return a non-null entry, because the add is reached only when
		// the owner name is absent.
		CalibrationData calibrationData;
		// voorkom dubbele datasets
		if (mapCalibrationData.keySet().contains(piParameters.getOwnerName())) {
			calibrationData = (CalibrationData) mapCalibrationData.get(piParameters.getOwnerName());
			calibrationData.setPiParameters(piParameters);
		} else {
			calibrationData = this.addCalibrationData(piParameters);
		}
		return calibrationData;
	}

	/**
	 * size
	 * @return int aantal elementen in set
	 */
	public int size() {
		return mapCalibrationData.size();
	}

	/**
	 * getModuleInstanceDescriptor
	 * @return ModuleInstanceDescriptor; descriptor van de module waarin CalibrationDataSet
	 * 		was opgeslagen
	 */
	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return moduleInstanceDescriptor;
	}
	/**
	 * setModuleInstanceDescriptor
	 * @param moduleInstanceDescriptor ModuleInstanceDescriptor
	 */
	public void setModuleInstanceDescriptor(ModuleInstanceDescriptor
			moduleInstanceDescriptor) {
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		return;
	}


	/**
	 * getModuleParFileVersion
	 * @return String; versienummer van het module-parameterbestand
	 */
	public String getModuleParFileVersion() {
		return moduleParFileVersion;
	}

	/**
	 * setModuleParFileVersion
	 * @param moduleParFileVersion String
	 */
	public void setModuleParFileVersion(String moduleParFileVersion) {
		this.moduleParFileVersion = moduleParFileVersion;
		return;
	}

	/**
	 * getCalibrationStopCriteria
	 * @return CalibrationStopCriteria
	 */
	public CalibrationStopCriteria getCalibrationStopCriteria() {
		return calibrationStopCriteria;
	}

	/**
	 * setCalibrationStopCriteria
	 * @param calibrationStopCriteria CalibrationStopCriteria
	 */
	public void setCalibrationStopCriteria(
			CalibrationStopCriteria
			calibrationStopCriteria) {
		this.calibrationStopCriteria =
				calibrationStopCriteria;
		return;
	}

	/**
	 * getPerformanceIndicatorType
	 * @return String PerformanceIndicatortype
	 */
	public String getPerformanceIndicatorType() {
		// Requires a successful setPerformanceIndicatorType first, because the field starts as
		// null.
		return performanceIndicatorDataSet.getIndicatorType();
	}
	/**
	 * getPerformanceIndicatorDataSet
	 * @return PerformanceIndicatorDataSet; de performanceIndicatorDataSet, ingevuld
	 * 		met de basisgegevens die geevalueerd zullen worden
	 */
	public PerformanceIndicatorDataSet getPerformanceIndicatorDataSet() {
		return performanceIndicatorDataSet;
	}
	/**
	 * setPerformanceIndicatorType
	 * @param performanceIndicatorType String
	 */
	public void setPerformanceIndicatorType(
			String performanceIndicatorType) {


		// welke performanceIndicator moet ingestopt worden

		Enumeration enumeration =
				ModulePerformanceEnumStringType.enumerate();
		ModulePerformanceEnumStringType modulePerformanceEnum;


		// The match is exact and case-sensitive against each enum's toString(). An unknown name
		// leaves the current PerformanceIndicatorDataSet unchanged. A match replaces it with a new
		// one that has empty maps.
		while (enumeration.hasMoreElements()) {
			modulePerformanceEnum =
					(ModulePerformanceEnumStringType) enumeration.
					nextElement();

			if (performanceIndicatorType.equals(modulePerformanceEnum.
					toString())) {

				performanceIndicatorDataSet =
						new PerformanceIndicatorDataSet(performanceIndicatorType,
					CalibrationDataSet.CALCULATEDSERIES, CalibrationDataSet.OBSERVEDSERIES,
					CalibrationDataSet.PERFORMANCEINDEX,
					new HashMap(),
					new HashMap());


				return;
			}
		}

		return;
	}


	/**
	 * getPiParameters
	 * @return PiParameters[] parametersets behorend bij de aangeboden
	 * 		parametersets
	 */
	public PiParameters[] getPiParameters() {
		// The array order follows the current list order.
		final int nParameters = listCalibrationData.size();
		PiParameters piParameters [] = new PiParameters[nParameters];
		for (int i = 0; i < nParameters; i++) {
			piParameters[i]=
					((CalibrationData)listCalibrationData.get(i)).getPiParameters();
		}
		return piParameters;
	}

	/**
	 * getParametersValue
	 * @return double[][] parameterwaarde van de aangeboden parameters
	 * 		row --> parameter nummer, col --> model nummer; discrete celwaarden, bijv. 1.132
	 * 			lengte vector = size()
	 */
	public double[][] getParametersValue() {
		CalibrationData calibrationData;
		String parameters[];
		PiParameters piParameters;
		PiParameter piParameter;
		// wijze van bepalen aantal parameters
		calibrationData = (CalibrationData) listCalibrationData.get(0);
		piParameters = calibrationData.getPiParameters();
		parameters = piParameters.getParameters();
		final int nParameters = parameters.length;
		// One row per parameter name and one column per entry; for example, 3 names and 4 entries
		// give 3x4. Parameters that are not adjustable, or are neither Double nor Integer, stay
		// 0.0.
		double parametersValue[][] = new double[nParameters][this.size()];

		// parametervullen
		for (int i = 0; i < this.size(); i++) {
			calibrationData = (CalibrationData) listCalibrationData.get(i);
			piParameters = calibrationData.getPiParameters();
			for (int iPara = 0; iPara < nParameters; iPara++) {
				piParameter = piParameters.getPiParameter(parameters[iPara]);
				if (piParameter.getAllowAdjust()) {
					// eerst double kijken
					if (piParameter.getValue() instanceof Double) {
						double doubleValue = ((Double) piParameter.getValue()).
								doubleValue();
						parametersValue[iPara][i] = doubleValue;
					} else if (piParameter.getValue() instanceof Integer) {
						int intValue = ((Integer) piParameter.getValue()).intValue();
						parametersValue[iPara][i] = intValue;
					}
				}
			}
		}
		return parametersValue;
	}


	/**
	 * getCalculatedValues
	 * @return double[][] of de berekende waardes uit de ingelezen TS
	 * 		row --> tijdstap nummer, col --> model nummer; discrete celwaarden, bijv. 1.132
	 * 			lengte vector = size(); null als nog geen calculated series aanwezig
	 */
	public double[][] getCalculatedValues() {
		CalibrationData calibrationData;
		String ownerName;
		TimeSeriesArray calculatedValues;

		// bepaal aantal waarden
		calibrationData = (CalibrationData) listCalibrationData.get(0);
		ownerName = calibrationData.getOwnerName();
		calculatedValues = this.getCalculatedTimeSeriesArray(ownerName);

		if (calculatedValues == null) {
			return null;
		}

		// bepaal aantal waarden in TS
		final int nCalculatedValues = calculatedValues.size();
		// temp waardes
		double doubleValue;

		// controleer plekken met -999 of missingvalue
		listIndexOfUnReliableValue = new ArrayList();
		// Both checks must finish before nIndex is computed, because the row count depends on the
		// full set of flagged positions.
		this.checkCalculatedData();
		this.checkObservedData();
		// Example: 10 time steps with positions 2 and 7 flagged give 8 rows. Every column skips
		// the same positions, so rows line up in time across entries and with getObservedValues.
		final int nIndex = nCalculatedValues - listIndexOfUnReliableValue.size();
		double calculatedValueSet [][] = new double [nIndex][this.size()];

		// vul de waardematrix
		for (int i = 0; i < size(); i++) {
			calibrationData = (CalibrationData) listCalibrationData.get(i);
			ownerName = calibrationData.getOwnerName();
			calculatedValues = this.getCalculatedTimeSeriesArray(ownerName);

			int calculatedIndex = 0;
			for (int iCalc = 0;
					 iCalc < calculatedValues.size(); iCalc++) {
				if (!listIndexOfUnReliableValue.contains(new Integer(iCalc))) {
					doubleValue = calculatedValues.getValue(iCalc);
					calculatedValueSet[calculatedIndex][i] = doubleValue;
					++calculatedIndex;
				}
			}
		}

		return calculatedValueSet;
	}

	/**
	 * checkCalculatedData
	 *
	 * controleer de berekende waardes op aanwezigheid van -999 of gerelateerde
	 * errors. Deze posities worden opgetekend en later uitgefilterd, zodat
	 * er met deze waardes kan worden verder gerekend
	 */
	private void checkCalculatedData() {
		// Collects the union of flagged positions over all entries. Every entry must hold a
		// calculated series, since its size() is read.
		CalibrationData calibrationData;
		String ownerName;
		TimeSeriesArray calculatedValues;

		// verzamel de onbetrouwbare posities
		for (int i = 0; i < size(); i++) {
			calibrationData = (CalibrationData) listCalibrationData.get(i);
			ownerName = calibrationData.getOwnerName();
			calculatedValues = this.getCalculatedTimeSeriesArray(ownerName);

			for (int iCalc = 0; iCalc < calculatedValues.size();
					 iCalc++) {
				if ((calculatedValues.isMissingValue(iCalc)) ||
						(calculatedValues.isValueUnreliable(iCalc))) {
					if (!listIndexOfUnReliableValue.contains(new Integer(
							iCalc))) {
						listIndexOfUnReliableValue.add( (new Integer(iCalc)));
					}
				}
			}
		}
		return;
	}

	/**
	 * checkObservedData
	 *
	 * controleer de gegeven waardes op aanwezigheid van -999 of gerelateerde
	 * errors. Deze posities worden opgetekend en later uitgefilterd, zodat
	 * er met deze waardes kan worden verder gerekend
	 */
	private void checkObservedData() {
		// Controleer de gemeten TS
		TimeSeriesArray timeSeriesArray = this.getObservedTimeSeriesArray();
		if (timeSeriesArray == null) {
			return;
		}

		// Positions already flagged by checkCalculatedData are not added twice.
		for (int iCalc = 0; iCalc < timeSeriesArray.size(); iCalc++) {
			if ((timeSeriesArray.isMissingValue(iCalc)) ||
					(timeSeriesArray.isValueUnreliable(iCalc))) {
				if (!listIndexOfUnReliableValue.contains(new Integer(iCalc))) {
					listIndexOfUnReliableValue.add( (new Integer(iCalc)));
				}
			}
		}
		return;
	}

	/**
	 * getObservedValues
	 * @return double[][] waarden TS behorend bij gemeten data, waarbij foutieve
	 * 		waarden (-999) al zijn uitgefilterd. enkelkoloms
	 */
	public double[][] getObservedValues() {

		// controleer plekken met -999 of missingvalue
		listIndexOfUnReliableValue = new ArrayList();
		this.checkCalculatedData();
		// The calculated series are checked as well, so the rows skipped here are the same ones
		// skipped in getCalculatedValues.
		this.checkObservedData();

		// Controleer de gemeten TS
		TimeSeriesArray timeSeriesArray = this.getObservedTimeSeriesArray();

		if (timeSeriesArray == null) {
			return null;
		}

		// bepaal aantal waarden in TS
		int nObservedValues = timeSeriesArray.size();

		// vul de observedSet zonder de ontbrekende data
		final int nIndex = nObservedValues -
				listIndexOfUnReliableValue.size();
		// A single column whose rows line up with the rows of getCalculatedValues.
		double observedValueSet [][] = new double [nIndex][1];

		int observedIndex = 0;

		for (int iTimeObserved = 0; iTimeObserved < timeSeriesArray.size();
				 iTimeObserved++) {
			if (!listIndexOfUnReliableValue.contains(new Integer(
					iTimeObserved))) {
				observedValueSet[observedIndex][0] = timeSeriesArray.getValue(
						iTimeObserved);
				++observedIndex;
			}
		}

		return observedValueSet;
	}

	/**
	 * getTransformedParametersValue
	 * @return double[][] parameterset, getransformeerd t.o.v. originele parameterset,
	 * 		m.b.v. t=mu+log[(x-min)/(max-x)]/lambda
	 */
	public double[][] getTransformedParametersValue() {
		// Betekenis van mu:
		// mu ligt in het midden van min en max

		// Betekenis van lambda:
		// lambda is een kwart van het bereik max-min.

		final double epsilonfactor = 0.000010;

		CalibrationData calibrationData;
		String parameters[];
		PiParameters originalParameters = this.getOriginalCalibrationData().
				getPiParameters();

		// wijze van bepalen aantal parameters
		parameters = originalParameters.getParameters();
		// bepaal het aantal parameters
		final int nParameters = originalParameters.getNumberDoubleAdjustValues() +
				originalParameters.getNumberIntAdjustValues();

		if (nParameters == 0) {
			return null;
		}

		PiParameters piParameters;
		PiParameter piParameter;

		// initialiseer de parameterset
		double parametersValue[][] = new double[nParameters][this.size()];

		for (int i = 0; i < this.size(); i++) {
			calibrationData = (CalibrationData) listCalibrationData.get(i);
			piParameters = calibrationData.getPiParameters();
			// iPara counts only adjustable Double or Integer parameters, so rows are packed. Row k
			// is the k-th such parameter in the original's name order, and getPiParameters(String,
			// double[]) reads values in that same order.
			int iPara = -1;
			for (int iPara2 = 0; iPara2 < parameters.length; iPara2++) {

				piParameter = piParameters.getPiParameter(parameters[iPara2]);
				if (piParameter.getAllowAdjust()) {
					// eerst double kijken
					if (piParameter.getValue() instanceof Double) {
						double t = 0;
						double x = ((Double) piParameter.getValue()).
								doubleValue();
						double min = ( (Double) piParameter.getMinValue()).
								doubleValue();
						double max = ( (Double) piParameter.getMaxValue()).
								doubleValue();
						// Example: min 0, max 10 gives mu 5 and lambda 2.5. Then x = 5 maps to t =
						// 5, and x = 9 maps to 5 + ln(9)/2.5 ≈ 5.879.
						double mu = (min + max) / 2;
						double lambda = ( -min + max) / 4;

						// test x
						if (x - min <= epsilonfactor) {
							x = min + epsilonfactor;
						}
						if (max - x <= epsilonfactor) {
							x = max - epsilonfactor;
						}

						t = mu + Math.log( (x - min) / (max - x)) /
								lambda;
						iPara++;
						parametersValue[iPara][i] = t;
					} else if (piParameter.getValue() instanceof Integer) {
						double t = 0;
						int x = ((Integer) piParameter.getValue()).intValue();
						int min = ( (Integer) piParameter.getMinValue()).
								intValue();
						int max = ( (Integer) piParameter.getMaxValue()).
								intValue();
						// The 2.0 and 4.0 keep the result fractional; with min 0 and max 5,
						// integer division would give mu 2 instead of 2.5.
						double mu = (min + max) / 2.0;
						double lambda = ( -min + max) / 4.0;

						// test x; bij gehele waarden is de marge 1
						if (x - min <= 1) {
							x = min + 1;
						}
						if (max - x <= 1) {
							x = max - 1;
						}

						// The cast to double comes before the division, so 1/9 is not truncated to
						// 0.
						// Below two margins the clamps meet and the log would be of zero: the midpoint is taken.
						t = (max - min < 2) ? mu : mu + Math.log( (double) (x - min) / (max - x)) /
								lambda;
						iPara++;
						parametersValue[iPara][i] = t;
					}
				}
			}
		}
		return parametersValue;
	}

	/**
	 * getPiParameters
	 * @param ownerName naam van de om te zetten CalibrationData
	 * @param newParameterValues t-waarden parameterset, getransformeerd t.o.v. originele parameterset,
	 * 		m.b.v. t=mu+log[(x-min)/(max-x)]/lambda
	 * transformeer getransformeerde t-waarden weer terug; lows moeten overeenkomen met opgegeven
	 * 		inpiParameters
	 * @return PiParameters; indien NaN dan null als uitkomst
	 */
	public PiParameters getPiParameters(String ownerName,
			double[] newParameterValues) {
		PiParameters originalParameters = this.getOriginalCalibrationData().
				getPiParameters();
		// werk uitgaande van de originele parameters en pas de waardes naar
		// oor. parameters aan
		String parameters[] = originalParameters.getParameters();
		// Parameters that are not adjustable keep the original's values. Adjustable ones get new
		// values, and the given ownerName names the result.
		PiParameter listPiParameters[] = originalParameters.getPiParameterCopy();

		// bepaal het aantal parameters
		final int nParameters = originalParameters.getNumberDoubleAdjustValues() +
				originalParameters.getNumberIntAdjustValues();
		if (nParameters != newParameterValues.length) {
			// conflict --> newParameters bevat andere parameters
		}

		PiParameters piParameters;
		PiParameter piParameter;

		// Reads newParameterValues in the same packed order in which getTransformedParametersValue
		// writes its rows, so one column of that matrix fits here.
		int iPara = -1;
		for (int iPara2 = 0; iPara2 < parameters.length; iPara2++) {
			piParameter = listPiParameters[iPara2];
			if (piParameter.getAllowAdjust()) {
				// eerst double kijken
				if (piParameter.getValue() instanceof Double) {
					double t = 0;
					double x = 0;
					double min = ( (Double) piParameter.getMinValue()).
							doubleValue();
					double max = ( (Double) piParameter.getMaxValue()).
							doubleValue();
					double mu = (min + max) / 2;
					double lambda = ( -min + max) / 4;
					// This is the exact inverse of the forward transform. Example: min 0, max 10,
					// t ≈ 5.879 gives exp(2.5 * 0.879) ≈ 9 and x = 10 * 9/10 = 9.
					++iPara;
					t = newParameterValues[iPara];
					// m.b.v. t bepaal x
					//  x = min + (max-min)*exp(lambda*(t-mu)) / (1+exp(lambda*(t-mu)))
					x = (min + (max - min) * Math.exp(lambda * (t - mu)) / (1 +
							Math.exp(lambda * (t - mu))));
					// kijk na op NaN
					if (Double.isNaN(x)) {
						// conflict --> resultaat buiten bereik
						return null;
					}

					// Reached only with a number. If lambda*(t-mu) exceeds about 709, exp
					// overflows to Infinity, Infinity/Infinity is NaN, and null is returned.
					piParameter.setValue(new Double(x));

				} else if (piParameter.getValue() instanceof Integer) {
					double t = 0;
					int x = 0;
					int min = ( (Integer) piParameter.getMinValue()).
							intValue();
					int max = ( (Integer) piParameter.getMaxValue()).intValue();
					double mu = (min + max) / 2.0;
					double lambda = ( -min + max) / 4.0;

					++iPara;
					t = newParameterValues[iPara];
					// m.b.v. t bepaal x
					//  x = min + (max-min)*exp(lambda*(t-mu)) / (1+exp(lambda*(t-mu)))
					x = (int) Math.round(min + (max - min) * Math.exp(lambda * (t - mu)) / (1 +
							Math.exp(lambda * (t - mu))));
					// The value is rounded to the nearest integer; for example, 8.99 becomes 9.
					piParameter.setValue(new Integer(x));
				}
			}
		}

		piParameters = new PiParameters(ownerName, listPiParameters);
		return piParameters;
	}


	/**
	 * getIndicatorValues
	 * @return double[][] waarden indicatoren voor een bepaalde analyse van de observedSeries en
	 * 		calculatedSeries
	 * 		row --> indicatorwaarde nummer, col --> model nummer; discrete celwaarden, bijv. 1.132
	 * 			lengte vector = size(); null als een indicatorwaarde ontbreekt (-999)
	 */

	public double[][] getIndicatorValues() {
		CalibrationData calibrationData;
		String ownerName;
		double indicatorValue;

		// A single row with one indicator value per entry. If any entry reports -999, the whole
		// result is null.
		double indicatorValues [][] = new double[1][this.size()];
		// indicatorwaardes worden opgehaald
		for (int i = 0; i < size(); i++) {
			calibrationData = (CalibrationData) listCalibrationData.get(i);
			ownerName = calibrationData.getOwnerName();
			indicatorValue = this.getIndicatorValue(ownerName);
			if (indicatorValue == -999) {
				return null;
			} else {
				indicatorValues[0][i] = indicatorValue;
			}
		}

		return indicatorValues;

	}
		}
