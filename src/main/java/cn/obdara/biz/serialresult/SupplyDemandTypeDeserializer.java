/*
 * Turns a JSON number back into the SupplyDemandType constant whose getVal() equals it.
 */
package cn.obdara.biz.serialresult;

import cn.obdara.model.SupplyDemand;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SupplyDemandTypeDeserializer implements JsonDeserializer<SupplyDemand.SupplyDemandType> {

	@Override
	public SupplyDemand.SupplyDemandType deserialize(JsonElement json, Type type, JsonDeserializationContext conext) throws JsonParseException {
		SupplyDemand.SupplyDemandType[] types = SupplyDemand.SupplyDemandType.values();
        for (SupplyDemand.SupplyDemandType t : types) {
        	// The first constant with that value is returned; for example, a JSON 2 gives the
        	// constant whose getVal() is 2.
        	if (t.getVal() == json.getAsInt())
        		return t;
		}
        // A number that matches no constant yields null, not an exception.
        return null;
	}
}
