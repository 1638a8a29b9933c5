package com.ralnonex.sce.lib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.model.cell.Cell2gGsm;
import com.ralnonex.sce.lib.model.cell.Cell3gGsm;
import com.ralnonex.sce.lib.model.util.Generation;
import com.ralnonex.sce.lib.model.util.NetworkType;
import com.ralnonex.sce.lib.model.util.PhoneType;

import java.util.ArrayList;
import java.util.List;

public class NeighboursUtils {
	
	private static final String TAG = NeighboursUtils.class.getSimpleName();
	
	/**
	 * The old API is used whenever the new one yields no valid neighbour, not only below API 17.
	 */
	public static List<Cell> getNeighboursCellInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkType networkType = NetworkType.get(telephonyManager.getNetworkType());
        PhoneType phoneType = PhoneType.get(telephonyManager.getPhoneType()) ;
		
		List<Cell> neighbourCells = getNewApiNeighboursCellInfo(context, phoneType);
		if(neighbourCells == null) {
			neighbourCells = getOldApiNeighboursCellInfo(context, networkType);
		}
		
		return neighbourCells;
	}
	
	/**
	 * Keeps only unregistered cells that convert to a valid Cell. Returns null below API 17 or
	 * when none qualify, never an empty list.
	 */
	public static List<Cell> getNewApiNeighboursCellInfo(Context context, PhoneType phoneType) {
		List<Cell> neighbourCells = null;
		
		// check whether we can use new getAllCellInfo() API
		if (Build.VERSION.SDK_INT >= 17) {
			neighbourCells = new ArrayList<>();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
			if(cellInfos != null) {
				for(CellInfo cellInfo: cellInfos) {
					// if registered = FALSE --> this is NEIGHBOUR, otherwise it's serving cell and we do not care about that here.
					if(!cellInfo.isRegistered()) {
						// LTE
						if(cellInfo instanceof CellInfoLte) {
							Cell cell = TransformUtils.transformNeighbourToLte((CellInfoLte) cellInfo);
							if(cell != null && cell.isValid()) {
								neighbourCells.add(cell);
							}						
						}
						// 2G GSM
						else if (cellInfo instanceof CellInfoGsm) {
							Cell cell = TransformUtils.transformNeighbourTo2gGsm((CellInfoGsm) cellInfo);
							if(cell != null && cell.isValid()) {
								neighbourCells.add(cell);
							}
						}
						// CDMA
						else if(cellInfo instanceof CellInfoCdma) {
							Cell cell = TransformUtils.transformNeighbourTo2gCdma((CellInfoCdma) cellInfo);
							if(cell != null && cell.isValid()) {
								neighbourCells.add(cell);
							}
						}
						// WCDMA
						else if(cellInfo instanceof CellInfoWcdma) {
							Cell cell;
							// Any phone type other than GSM, null included, yields the 3G CDMA
							// form.
							if(phoneType == PhoneType.GSM) {
								cell = TransformUtils.transformNeighbourTo3gGsm((CellInfoWcdma) cellInfo);
							} else {
								cell = TransformUtils.transformNeighbourTo3gCdma((CellInfoWcdma) cellInfo);
							}
							if(cell != null && cell.isValid()) {
								neighbourCells.add(cell);
							}
						}
					}			
				}								
			}	
			// Empty becomes null so that getNeighboursCellInfo falls back to the old API.
			if(neighbourCells.isEmpty()) {
				neighbourCells = null;
			}
		}
		return neighbourCells;		
	}		
	
	/**
	 * Reads neighbouring cells using the old getNeighboringCellInfo() API.
	 * 
	 * @param context
	 * @param networkType
	 * @return list of neighbouring cells, or null when there are none
	 */
	private static List<Cell> getOldApiNeighboursCellInfo(Context context, NetworkType networkType) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		List<NeighboringCellInfo> neighbors = telephonyManager.getNeighboringCellInfo();
		
		List<Cell> neighbourCells = null;
		if(neighbors != null && neighbors.size() > 0) {
			neighbourCells = new ArrayList<>();
			for (NeighboringCellInfo neighbor : neighbors) {
				
				Integer lac = null;
				Integer rxlev = null;
				Integer ecid = null;
				Integer cellid = null;
				Integer psc = null;
				
				// extract LAC
				if(neighbor.getLac() >= 0) {
					lac = neighbor.getLac();
				}
				
				// extract RSSI
				if(neighbor.getRssi() != NeighboringCellInfo.UNKNOWN_RSSI) {
					// For 2G, RSSI 20 gives -73; for 4G, -93. Any other generation, UNKNOWN included,
					// uses the 3G rule below.
					if(networkType.getGeneration() == Generation.SECOND) {
						rxlev = 2 * neighbor.getRssi() - 113;
					} else if(networkType.getGeneration() == Generation.FOURTH) {
						rxlev = neighbor.getRssi() - 113;
					} else {
						// for 3G network the value may be ASU or dBm depending on the device
						if(neighbor.getRssi() >= -5) {// values of -5 and above are treated as ASU
							// For example, 10 gives -106.
							rxlev = neighbor.getRssi() - 116;
						} else {// otherwise value is dBm
							rxlev = neighbor.getRssi();
						}						
					}
				}
				
				// For GSM networks: neighbouring CID could be the 16 least significant bits of the 28-bit CID 
				// field as broadcasted in the neighbouring cell list
				// NOTE: current implementation is not fully safe because the 16 least significant bits may not be unique between cells
				if(networkType.getGeneration() == Generation.SECOND) { 
					// ecid always keeps the full value; only cellid is cut to 16 bits.
					ecid = neighbor.getCid();
					// we first need to check that the cid is 28-bit	
					if(neighbor.getCid() > 65535) {
						//CID over than 65535, take the 16 least significant bits.
						int intCid = neighbor.getCid();
						String binStr = Integer.toBinaryString(intCid);
						// The binary string has at least 17 digits here. For example, 74565
						// (0x12345) keeps its low 16 bits, 9029.
						cellid = SafeNumberParser.safeParseInt(binStr.substring(binStr.length() - 16), 2);
					} else {
						// Values up to 65535, negative ones included, are kept as they are.
						cellid = neighbor.getCid();
					}
				} else {//3G
					// This branch is also reached for 4G and UNKNOWN. A PSC of zero or less leaves
					// psc null, so the neighbour is stored as a Cell2gGsm below.
					if(neighbor.getPsc() > 0) {
						psc = neighbor.getPsc();
					}
				}
				
				// Without a PSC, the neighbour is stored as 2G GSM even on a 3G network, with no
				// cell ids.
				if(psc == null) {
					Cell2gGsm cell = new Cell2gGsm(cellid, ecid, lac, rxlev, System.currentTimeMillis());
					neighbourCells.add(cell);
				} else {
					Cell3gGsm cell = new Cell3gGsm(psc, cellid, ecid, lac, rxlev, System.currentTimeMillis());
					neighbourCells.add(cell);
				}								
			}
			if(neighbourCells.isEmpty()) {
				neighbourCells = null;
			}
		}
		return neighbourCells;
	}


}
