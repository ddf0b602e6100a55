/*
 * Looks up resource ids by name in the app's own package, mostly through Resources.getIdentifier,
 * which returns 0 when nothing matches. Styleable values are instead read by reflection over the R
 * class nested under the package name.
 */
package com.king.zxing.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 用于获取资源id的工具类
 */
public class XRUtils {
    /**
     * Each typed getter passes its type name to getIdentifier with the calling app's package. For
     * example, getLayoutId(ctx, "main") resolves layout/main and gives 0 if there is none.
     */
    public static int getLayoutId(Context context, String name){
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name){
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getMipmapId(Context context, String name){
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static int getStyleId(Context context, String name){
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getId(Context context, String name){
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name){
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * Searches the style type, so it returns the same id as getStyleId for a given name.
     */
    public static int getValuesId(Context context, String name){
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * Styleables are not runtime resources, so the index is read from the R class; 0 when not found.
     */
    public static int getStyleableId(Context context, String name){
        Object id = getResourceId(context, name, "styleable");
        return id instanceof Integer ? (Integer) id : 0;
    }

    public static int getAnimId(Context context, String name){
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getAttrId(Context context, String name){
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getRawId(Context context, String name){
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    //通过反射获取 resource id的方法
    private static Object getResourceId(Context context, String name, String type) {
        // The R class is located as the package name plus .R. The code then finds the nested class
        // whose simple name equals type, then a public field named name. The field's static value
        // is returned as is: an Integer for a single styleable index, or an int[] for a styleable
        // array.
        String packageName = context.getPackageName();
        String className = packageName + ".R";
        try {
            Class cls = Class.forName(className);
            Class<?>[] classes = cls.getClasses();
            for (Class childClass : classes) {
                String simpleName = childClass.getSimpleName();
                if (simpleName.equals(type)) {
                    Field[] declaredFields = childClass.getFields();
                    for (Field field : declaredFields) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            // Prints the matched field name to standard output.
                            System.out.println(fieldName);
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null means no matching nested class or field was found.
        return null;
    }

    public static int getStyleable (Context context, String name){
        // Unboxes directly, so a name that is not found throws NullPointerException;
        // getStyleableId returns 0 instead.
        return (int)getResourceId(context, name, "styleable");
    }

    public static int[] getStyleableArray (Context context, String name){
        // Returns null when not found. A name that resolves to a single index throws
        // ClassCastException.
        return (int[])getResourceId(context, name, "styleable");
    }

    public static int [] getAttrArray (Context context, String name){
        // Wraps one attr id in an array, so an unknown name gives {0}.
        int attrId = getAttrId(context, name);
        return new int[]{ attrId };
    }
}
