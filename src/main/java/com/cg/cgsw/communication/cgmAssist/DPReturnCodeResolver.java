/*
 * Maps numeric DpReturnCode values back to their constant names by reflection. Every call to
 * resolveDpReturnCode rebuilds the whole table from the fields declared on DpReturnCode. A code
 * that is not in the table resolves to null.
 */
package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.utilities.logger.Logger;
import com.compugroup.docportal.jdpconnect.DpReturnCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DPReturnCodeResolver {

	public static String resolveDpReturnCode(int returnCode) {
		HashMap<Integer, String> returnCodeTable = getReturnCodeTable();
		return returnCodeTable.get(returnCode);
	}

	public static HashMap<Integer, String> getReturnCodeTable() {
		HashMap<Integer, String> dpReturnCodeTable = new HashMap<Integer, String>();
		DpReturnCode dpReturnCode = new DpReturnCode();
		List<Field> fieldList = new ArrayList<Field>();
		if (dpReturnCode != null) {

			fieldList.addAll(Arrays.asList(dpReturnCode.getClass().getDeclaredFields()));

			for (Field field : fieldList) {
				String name = field.getName();
				try {
					int value = field.getInt(field);
					// put overwrites an existing key, so when two fields share a value the one met
					// later wins; getDeclaredFields gives no guaranteed order.
					dpReturnCodeTable.put(value, name);
				} catch (IllegalAccessException e) {
					Logger.getInstance().error(DPReturnCodeResolver.class, e.getMessage(), e);
				}
			}
		}
		return dpReturnCodeTable;
	}
}
