/*
 * Empty common supertype that every model class here extends.
 */
package cn.obdara.model;

public class BaseModel {
}
