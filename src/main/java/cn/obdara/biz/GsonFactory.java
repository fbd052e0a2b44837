/*
 * Builds Gson instances for supply-demand data, with custom adapters for its nested category and
 * type classes.
 */
package cn.obdara.biz;

import cn.obdara.biz.serialresult.SupplyDemanTypeSerializer;
import cn.obdara.biz.serialresult.SupplyDemandCategoryDeserializer;
import cn.obdara.biz.serialresult.SupplyDemandCategorySerializer;
import cn.obdara.biz.serialresult.SupplyDemandTypeDeserializer;
import cn.obdara.model.SupplyDemand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * @Desc Gson实例工厂
 */
public class GsonFactory {

    /**
     * 构建一个供求的Gson
     */
    public static Gson getSupplyDemandGson() {
        // Each of the two classes gets a deserializer for reading JSON and a serializer for
        // writing it. Gson combines the two registrations for the same class. A new instance is
        // built on each call, and nulls are written out when serializing.
        return new GsonBuilder()
                // 输入
                .registerTypeAdapter(SupplyDemand.SupplyDemandCategory.class,
                        new SupplyDemandCategoryDeserializer())
                // 输出
                .registerTypeAdapter(SupplyDemand.SupplyDemandCategory.class,
                        new SupplyDemandCategorySerializer())
                // 输入
                .registerTypeAdapter(SupplyDemand.SupplyDemandType.class,
                        new SupplyDemandTypeDeserializer())
                // 输出
                .registerTypeAdapter(SupplyDemand.SupplyDemandType.class,
                        new SupplyDemanTypeSerializer())
                .serializeNulls().create();
    }

}
