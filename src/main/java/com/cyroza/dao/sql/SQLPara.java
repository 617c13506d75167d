/*
 * Collects positional parameters for SQL or stored procedures in the order they are added. Each
 * add stores the value and a type code under the string form of the next index, then increases
 * count. Readers fetch entries by that zero-based index. Type codes are kept as strings and parsed
 * back by getType. Only the addProc methods fill procTypeMap, so getProcType returns null for
 * plain parameters.
 */
package com.cyroza.dao.sql;

import java.io.InputStream;
import java.util.HashMap;

/**
 * SQL参数集合，参数按加入顺序编号，默认类型为TYPE_VARCHAR
 */
public class SQLPara {

	public static final int TYPE_VARCHAR=0;

	public static final int TYPE_INTEGER=1;

	public static final int TYPE_DATETIME=2;

	public static final int TYPE_BINARY=3;

	public static final int TYPE_LONG=4;

	public static final  String TYPE_PROC_IN_PARAM="TYPE_PROC_IN_PARAM";

	public static final  String TYPE_PROC_OUT_PARAM="TYPE_PROC_OUT_PARAM";

	public static final  String TYPE_PROC_IN_OUT_PARAM="TYPE_PROC_IN_OUT_PARAM";

	/**
	 * Raw map whose values are Strings, or an InputStream for binaries, keyed "0", "1" and so on.
	 */
	private HashMap valueMap=new HashMap();

	private HashMap typeMap=new HashMap();

	private HashMap<String,String> procTypeMap=new HashMap<String,String>();

	/**
	 * Number of parameters added so far and also the key of the next one. Only clear resets it.
	 */
	private int count=0;
	/**
	 * Create a new SQLPara object
	 */
	public SQLPara() {		
	}
	
	/**
	 * 增加参数
	 * @param value 
	 */
	public void add(String value){
		// For example, a first add("a") stores "0" → "a" with type "0", and count becomes 1.
		valueMap.put(String.valueOf(count),value);
		typeMap.put(String.valueOf(count),String.valueOf(TYPE_VARCHAR));
		count++;
	}

	/**
	 * 增加参数
	 * @param value 
	 * @param type 
	 */
	public void add(String value,int type){
		valueMap.put(String.valueOf(count),value);
		typeMap.put(String.valueOf(count),String.valueOf(type));
		count++;
	} 

	public void addProcInParam(String value,int type){
		valueMap.put(String.valueOf(count),value);
		typeMap.put(String.valueOf(count),String.valueOf(type));
		procTypeMap.put(String.valueOf(count),TYPE_PROC_IN_PARAM);
		count++;
	}

	public void addProcOutParam(int type){
		// An out parameter has no input value, so the marker string TYPE_PROC_OUT_PARAM fills its
		// value slot, and getValue returns that marker.
		valueMap.put(String.valueOf(count),TYPE_PROC_OUT_PARAM);
		typeMap.put(String.valueOf(count),String.valueOf(type));
		procTypeMap.put(String.valueOf(count),TYPE_PROC_OUT_PARAM);
		count++;
	}

	public void addProcInOutParam(String value,int type){
		valueMap.put(String.valueOf(count),value);
		typeMap.put(String.valueOf(count),String.valueOf(type));
		procTypeMap.put(String.valueOf(count),TYPE_PROC_IN_OUT_PARAM);
		count++;
	}
	public void addBinary(InputStream is){
		// Read this index with getBinary, because getValue's String cast throws ClassCastException
		// on a stream.
		valueMap.put(String.valueOf(count),is);
		typeMap.put(String.valueOf(count),String.valueOf(TYPE_BINARY));
		count++;
	}

	public int size(){
		return count;
	}

	public InputStream getBinary(int index){
		return (InputStream)valueMap.get(String.valueOf(index));
	}

	public String getValue(int index){
		return (String)valueMap.get(String.valueOf(index));
	}

	public int getType(int index){
		// For an index that was never added, the lookup gives null and parseInt throws
		// NumberFormatException.
		return Integer.parseInt((String)typeMap.get(String.valueOf(index)));
	}

	public String getProcType(int index){
		return procTypeMap.get(String.valueOf(index));
	}

	/**
	 * Returns the live map, so a caller's changes alter this object's parameters.
	 */
	public HashMap getTypeList(){
		return typeMap;
	}
	public HashMap getValueList(){
		return valueMap;
	}

	public void clear(){
		try{
			valueMap.clear();
			typeMap.clear();
			procTypeMap.clear();
			count=0;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike clear, this nulls the maps but keeps count, so size still reports the old number
	 * while any add or get throws NullPointerException.
	 */
	public void close(){
		try{
			valueMap.clear();
			typeMap.clear();
			procTypeMap.clear();
			valueMap=null;
			typeMap=null;
			procTypeMap=null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * For example, add("a") followed by add("5", TYPE_INTEGER) yields "共2个参数：paraValue=a,type=0
	 * ;paraValue=5,type=1 ;".
	 */
	public String getParaAsString(){
		String returnString="共"+count+"个参数：";
		for(int i=0;i<count;i++){
			Object value=valueMap.get(String.valueOf(i));
			Object type=typeMap.get(String.valueOf(i));
			returnString=returnString
							+"paraValue="+value+",type="+type+" ;";
		}
		return returnString;
		
	}

}
