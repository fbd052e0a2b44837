/*
 * Makes Gson write a SupplyDemandCategory constant as its getVal() value rather than its enum
 * name.
 */
package cn.obdara.biz.serialresult;

import cn.obdara.model.SupplyDemand;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SupplyDemandCategorySerializer implements JsonSerializer<SupplyDemand.SupplyDemandCategory> {

	@Override
	public JsonElement serialize(SupplyDemand.SupplyDemandCategory sdc, Type type, JsonSerializationContext context) {
		// Delegates to the context so Gson encodes that value in its usual way.
		return context.serialize(sdc.getVal());
	}
}
