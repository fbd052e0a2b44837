/*
 * Turns a JSON number back into the SupplyDemandCategory constant whose getVal() equals it, the
 * reverse of the matching serializer.
 */
package cn.obdara.biz.serialresult;

import cn.obdara.model.SupplyDemand;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SupplyDemandCategoryDeserializer implements
		JsonDeserializer<SupplyDemand.SupplyDemandCategory> {

	@Override
	public SupplyDemand.SupplyDemandCategory deserialize(JsonElement json, Type type,
			JsonDeserializationContext conext) throws JsonParseException {
		
		SupplyDemand.SupplyDemandCategory[] categorys = SupplyDemand.SupplyDemandCategory.values();
        for (SupplyDemand.SupplyDemandCategory category : categorys) {
        	// json.getAsInt() is read again for each constant, and the first constant with that
        	// value is returned.
        	if (category.getVal() == json.getAsInt())
        		return category;
		}
        // A number that matches no constant yields null, not an exception.
        return null;
	}
}
