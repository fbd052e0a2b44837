/*
 * Makes Gson write a SupplyDemandType constant as its getVal() value rather than its enum name.
 */
package cn.obdara.biz.serialresult;

import cn.obdara.model.SupplyDemand;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SupplyDemanTypeSerializer implements JsonSerializer<SupplyDemand.SupplyDemandType> {

	@Override
	public JsonElement serialize(SupplyDemand.SupplyDemandType sdt, Type type, JsonSerializationContext context) {
		// Delegates to the context so Gson encodes that value in its usual way.
		return context.serialize(sdt.getVal());
	}
}
