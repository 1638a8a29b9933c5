/*
 * Builds the serving Cell for the current connection. getCellInfo reads the network type and phone
 * type once, then tries the getAllCellInfo path. It falls back to decoding a CellLocation when
 * that path returns nothing or a cell that fails isValid. Both paths leave the field conversion to
 * TransformUtils and choose the transform by cell class or by network type.
 */
package com.ralnonex.sce.lib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.model.util.NetworkType;
import com.ralnonex.sce.lib.model.util.PhoneType;

import java.util.List;

public class CellUtils {

	private static final String TAG = CellUtils.class.getSimpleName();
	
	/**
	 * The fallback also runs when the new API returns a cell that isValid rejects, so the old path
	 * can replace a partial result; phoneType may be null for unrecognised codes.
	 */
	public static Cell getCellInfo(Context context, CellLocation cellLocation) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkType networkType = NetworkType.get(telephonyManager.getNetworkType());
		PhoneType phoneType = PhoneType.get(telephonyManager.getPhoneType()) ; 
		
		// check whether we can use new getAllCellInfo() API
		Cell cell = getNewApiCellInfo(context, phoneType, networkType);
		if(cell == null || !cell.isValid()) {
			cell = getOldCellInfo(context, cellLocation, networkType, phoneType);
		}
		
		return cell;
	}
	
	/**
	 * Returns the first registered cell that one of the branches handles, in the order the
	 * platform lists them. A registered LTE entry is skipped unless the network type is LTE, so a
	 * later registered entry can still be returned. Returns null below API 17, when the list is
	 * null, or when no registered entry matches.
	 */
	public static Cell getNewApiCellInfo(Context context, PhoneType phoneType, NetworkType networkType) {
		// check whether we can use new getAllCellInfo() API
		if (Build.VERSION.SDK_INT >= 17) {			
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
			if(cellInfos != null) {				
				for(CellInfo cellInfo: cellInfos) {
					if (cellInfo.isRegistered()) {
						if(cellInfo instanceof CellInfoLte) {
							CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
							// LTE cell info is only used when the network type is LTE as well
							if(networkType == NetworkType.LTE) {
								return TransformUtils.transformToLte(cellInfoLte);
							}
						} else if (cellInfo instanceof CellInfoGsm)  {
							CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
							return TransformUtils.transformTo2gGsm(cellInfoGsm);
						} else if (cellInfo instanceof CellInfoCdma)  {
							CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
							return TransformUtils.transformCdma(cellInfoCdma, networkType);
						} else if (cellInfo instanceof CellInfoWcdma) {
							CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
							// A null phoneType, like CDMA or SIP, takes the CDMA branch.
							if(phoneType == PhoneType.GSM) {
								return TransformUtils.transformTo3gGsm(cellInfoWcdma);
							} else { 
								return TransformUtils.transformTo3gCdma(cellInfoWcdma);
							}
						}
					}
				}
			}
		}
		
		return null;		
	}		
	
	/**
	 * Switches on the network type, not on the location class, and converts only when cellLocation
	 * is the matching subclass. UNKNOWN, IDEN, or a mismatched or null location leave cell null;
	 * the LTE case passes the location through without a type check.
	 */
	public static Cell getOldCellInfo(Context context, CellLocation cellLocation, NetworkType networkType, PhoneType phoneType) {
		Cell cell = null;	
		
		switch (networkType) {						
			case LTE:
				cell = TransformUtils.extractLte(context, cellLocation, phoneType);
				break;
			case UMTS:
			case HSDPA:
			case HSUPA:
			case HSPA:
			case HSPAP:
				if(cellLocation instanceof GsmCellLocation) {
					cell = TransformUtils.extract3gGsm((GsmCellLocation) cellLocation);
				}
				break;
			case GPRS:
			case EDGE:
				if(cellLocation instanceof GsmCellLocation) {
					cell = TransformUtils.extract2gGsm((GsmCellLocation) cellLocation);
				}
				break;
			case EVDO_0:
			case EVDO_A:
			case EVDO_B:
			case EHRPD:
				if(cellLocation instanceof CdmaCellLocation) {
					cell = TransformUtils.extract3gCdma((CdmaCellLocation) cellLocation);							
				}
				break;
			case CDMA:
			case OnexRTT:
				if(cellLocation instanceof CdmaCellLocation) {
					cell = TransformUtils.extract2gCdma((CdmaCellLocation) cellLocation);
				}
				break;
		}
		
		return cell;		
	}

}
