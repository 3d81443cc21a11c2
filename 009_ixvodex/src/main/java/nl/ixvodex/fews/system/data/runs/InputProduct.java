/*
 * Represents one input product of a run as an immutable entry: a product id, a forecast time and a
 * product time in epoch milliseconds, and a nested list of the products it was built from.
 * createFromCastor reads it from the parsed XML type, converting each date and time pair in GMT
 * and recursing into children through InputProducts. getAsComplexType writes it back with a depth
 * limit, and fastEquals compares content recursively.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.GregorianCalendar;

import nl.ixvodex.fews.castor.InputProductComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public final class InputProduct extends Entry<InputProduct> {
	public static final Clasz<InputProduct> clasz = Clasz.get(InputProduct.class);

	private final String productId;
	private final long forecastTime;
	private final long productTime;
	private final InputProducts inputProducts;

	public InputProduct(String productId, long forecastTime, long productTime, InputProducts inputProducts) {
		// The Arguments chain rejects a null id and either time outside DateUtils.YEAR1000 to
		// YEAR3000 or failing notEqualsMinMax. The superclass gets a hash of productId alone, so
		// products that share an id but differ in time hash alike.
		super(Arguments.require.notNull(productId).notEqualsMinMax(forecastTime).notEqualsMinMax(productTime).
				inRange(DateUtils.YEAR1000, DateUtils.YEAR3000, forecastTime).inRange(DateUtils.YEAR1000, DateUtils.YEAR3000, productTime).toSuper(hash(productId)));
		this.productId = productId;
		this.forecastTime = forecastTime;
		this.productTime = productTime;
		this.inputProducts = inputProducts;
	}

	public static InputProduct createFromCastor(InputProductComplexType inputProductComplexType) {
		String productId = inputProductComplexType.getProductId();
		long forecastTime = CastorUtils.getDateTime(inputProductComplexType.getForecastDate(), inputProductComplexType.getForecastTime(), TimeZoneUtils.GMT);
		long productTime = CastorUtils.getDateTime(inputProductComplexType.getProductDate(), inputProductComplexType.getProductTime(), TimeZoneUtils.GMT);
		// Children are built the same way, so the whole nested tree is read in one call.
		InputProducts inputProducts = InputProducts.createFromCastor(inputProductComplexType.getInputProduct());
		return new InputProduct(productId, forecastTime, productTime, inputProducts);
	}

	InputProductComplexType getAsComplexType(int requestedDepth) {
		InputProductComplexType t = new InputProductComplexType();
		t.setProductId(productId);
		GregorianCalendar cal = new GregorianCalendar(TimeZoneUtils.GMT);
		cal.setTimeInMillis(forecastTime);
		t.setForecastDate(CastorUtils.getCastorDate(cal));
		t.setForecastTime(CastorUtils.getCastorTime(cal));
		cal.setTimeInMillis(productTime);
		t.setProductDate(CastorUtils.getCastorDate(cal));
		t.setProductTime(CastorUtils.getCastorTime(cal));
		// requestedDepth bounds the nesting that is written: a product written with depth 2
		// includes its children at depth 1 and its grandchildren at depth 0, and those carry no
		// nested products of their own.
		if(requestedDepth > 0)
			inputProducts.forEach(inputProduct -> t.addInputProduct(inputProduct.getAsComplexType(requestedDepth - 1)));
		return t;
	}

	public String getProductId() {
		return productId;
	}

	public long getForecastTime() {
		return forecastTime;
	}

	public long getProductTime() {
		return productTime;
	}

	public InputProducts getInputProducts() {
		return inputProducts;
	}

	@Override
	public boolean fastEquals(InputProduct other) {
		if(other == null) return false;
		if(forecastTime != other.forecastTime) return false;
		if(productTime != other.productTime) return false;
		if(!TextUtils.equals(productId, other.productId)) return false;

		// The same list reference matches at once; otherwise the children must agree in count and
		// then, position by position, recursively.
		if(inputProducts == other.inputProducts) return true;
		if(inputProducts.size() != other.inputProducts.size()) return false;

		// compare entry by entry
		for(int i = 0; i < inputProducts.size(); i++)
			if(!inputProducts.get(i).fastEquals(other.inputProducts.get(i))) return false;

		return true;
	}

}
