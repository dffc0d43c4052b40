/*
 * Turns a bean into a JSON string by reflection over the fields that its own class declares.
 */
package com.sdk.format;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanFormatter {
  // The bean's own instance fields as a JSON object; a field that cannot be read is left out.
  public static String format(final Object bean){
    JSONObject json = new JSONObject();
    for(Field field : bean.getClass().getDeclaredFields()){
      if(Modifier.isStatic(field.getModifiers())){
        continue;
      }
      try{
        field.setAccessible(true);
        // setAccessible lets private fields be read. JSONObject.wrap turns null into JSON null, so
        // a null field still appears as a key.
        json.put(field.getName(), JSONObject.wrap(field.get(bean)));
      }catch(Exception ignored){
      }
    }
    return json.toString();
  }
}
