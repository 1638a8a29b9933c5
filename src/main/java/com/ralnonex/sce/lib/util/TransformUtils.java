/*
 * Converts Android telephony readings into the library's Cell models. The extract methods read a
 * legacy CellLocation and stamp the current wall-clock time. The transform methods read a
 * CellInfo, return null when the API level or identity checks fail, and take the time from the
 * CellInfo itself. In most methods, ids reported as -1 or Integer.MAX_VALUE are left unset rather
 * than stored. In the WCDMA and 3G GSM paths, ParameterUtils.getPaddedBinary renders a large id as
 * a binary string: its last 16 digits become the cell id and any leading digits become the RNC or
 * BSC. Signal values without getters are read by field name through ParameterUtils.getIntegerValue
 * and are kept only when a ParameterUtils validator accepts them.
 */
package com.ralnonex.sce.lib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.model.cell.Cell2gCdma;
import com.ralnonex.sce.lib.model.cell.Cell2gGsm;
import com.ralnonex.sce.lib.model.cell.Cell3gCdma;
import com.ralnonex.sce.lib.model.cell.Cell3gGsm;
import com.ralnonex.sce.lib.model.cell.CellLte;
import com.ralnonex.sce.lib.model.util.NetworkType;
import com.ralnonex.sce.lib.model.util.PhoneType;

import java.lang.reflect.Method;
import java.util.List;

public class TransformUtils {

    private static final String TAG = TransformUtils.class.getSimpleName();

    /**
     * Builds an LTE cell from a legacy CellLocation. It returns null only when an argument is
     * null; otherwise it always returns a cell carrying the current time. The location must be a
     * GsmCellLocation when phoneType is GSM and a CdmaCellLocation when it is CDMA, because the
     * casts below throw otherwise.
     */
    public static CellLte extractLte(Context context, CellLocation cellLocation, PhoneType phoneType) {
        CellLte cellLte = null;

        if(context != null && cellLocation != null && phoneType != null) {
            cellLte = new CellLte();

            // Starting at 0 means any phone type other than GSM or CDMA skips the -1 fallback. It
            // then gets an eNB and cell id derived from 0, and a TAC of 0.
            int cid = 0;
            if(phoneType == PhoneType.GSM) {
                cid = ((GsmCellLocation) cellLocation).getCid();
            } else if(phoneType == PhoneType.CDMA) {
                cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
            }

            // -1 means no cell id, so the code asks the system service looked up by name below for
            // sector 1 through reflection. A missing service keeps cid at -1. A missing
            // getSectorId(int) method or a result that is not a String lands in the catch and also
            // keeps cid at -1.
            if(cid == -1) {
                try {
                    Object objHTCManager = context.getSystemService("htctelephony");

                    if (objHTCManager != null) {

                        Method objMethod = objHTCManager.getClass().getMethod("getSectorId", int.class);
                        // i want the first sector ID
                        String sectorId = (String) objMethod.invoke(objHTCManager, 1);

                        // The sector id is read as hexadecimal text, so "1A2B" becomes 6699. When
                        // safeParseInt gives null, cid stays -1.
                        Integer cidHex = SafeNumberParser.safeParseInt(sectorId, 16);
                        if (cidHex != null) {
                            cid = cidHex.intValue();
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "in LTE and CID - 1 and we didn't manager to get an HTCManager here");
                }
            }

            // If no id was found, the cell keeps only its timestamp: eNB, cell id, TAC and PCI are
            // all skipped.
            if (cid != -1) {

                // The eNB and the cell id are both derived from the same combined id by
                // ParameterUtils. The combined id itself is not stored as ecid on this path.
                cellLte.setEnb(ParameterUtils.getEnb(cid));
                cellLte.setCellid((ParameterUtils.getCi(cid)));

                int tac = 0;
                // The area code comes from the same location object: the LAC for GSM and the
                // system id for CDMA. It is stored without a sentinel check.
                if(phoneType == PhoneType.GSM) {
                    tac = ((GsmCellLocation) cellLocation).getLac();
                } else if(phoneType == PhoneType.CDMA) {
                    tac = ((CdmaCellLocation) cellLocation).getSystemId();
                }

                cellLte.setTac(tac);

                //Get PCI from cell infos
                if (Build.VERSION.SDK_INT >= 17) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

                    if (cellInfoList != null && !cellInfoList.isEmpty()) {
                        CellInfo cellinfo = cellInfoList.get(0);
                        if (cellinfo != null) {
                            if (cellinfo instanceof CellInfoLte) {
                                CellIdentityLte ciLte = ((CellInfoLte) cellinfo).getCellIdentity();
                                cellLte.setPci(ciLte.getPci());
                            }
                        }
                    }
                }
            }


            // This is set even when cid could not be resolved, so a non-null result always has a
            // time.
            cellLte.setTimestamp(System.currentTimeMillis());
        }

        return cellLte;
    }

    /**
     * Builds a 3G GSM cell from a legacy location; the argument must not be null. The cell is
     * always returned with the current time, even when every id is a sentinel.
     */
    public static Cell3gGsm extract3gGsm(GsmCellLocation gsmCellLocation) {
        Cell3gGsm cell3gGsm = new Cell3gGsm();

        int ecid = gsmCellLocation.getCid();
        // -1 and Integer.MAX_VALUE both mean no id. In that case ecid, RNC and cell id all stay
        // unset.
        if (ecid != Integer.MAX_VALUE && ecid != -1) {
            cell3gGsm.setEcid(ecid);

            String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
            if (bitString != null) {

                // Only ids above 0xFFFF have bits beyond the low 16, so only they carry an RNC.
                // Example: for the string 110100000000000000101 (0x1A0005), the leading digits
                // 11010 give an RNC of 26.
                if (ecid > 0xFFFF) {
                    //Find RNC
                    Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(0, bitString.length() - 16), 2);
                    if (cidDec != null) {
                        cell3gGsm.setRnc(cidDec);
                    }
                }

                //Check if mCid started with 0's
                Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(bitString.length() - 16), 2);
                if (cidDec != null) {
                    cell3gGsm.setCellid(cidDec);
                }
            }
        }

        int lac = gsmCellLocation.getLac();
        // Only Integer.MAX_VALUE is filtered here, so a LAC of -1 is stored.
        if (lac != Integer.MAX_VALUE) {
            cell3gGsm.setLac(lac);
        }

        // getPsc exists from API 9; on older devices the PSC stays unset.
        if (Build.VERSION.SDK_INT >= 9) {
            int psc = gsmCellLocation.getPsc();
            if (psc != Integer.MAX_VALUE) {
                cell3gGsm.setPsc(psc);
            }
        }


        cell3gGsm.setTimestamp(System.currentTimeMillis());

        return cell3gGsm;
    }


    /**
     * Copies the CDMA ids without any sentinel check. The base station id becomes ecid, and
     * ParameterUtils derives the cell id and RNC from it. The system and network ids are stored as
     * read.
     */
    public static Cell3gCdma extract3gCdma(CdmaCellLocation cdmaCellLocation) {
        Cell3gCdma cellCdma = new Cell3gCdma();

        int ecid = cdmaCellLocation.getBaseStationId();
        cellCdma.setEcid(ecid);
        cellCdma.setCellid(ParameterUtils.getCdmaCi(ecid));
        cellCdma.setRnc((ParameterUtils.getCdmaRnc(ecid)));

        int systemId = cdmaCellLocation.getSystemId();
        cellCdma.setSystemId(systemId);

        int nid = cdmaCellLocation.getNetworkId();
        cellCdma.setNetworkId(nid);

        cellCdma.setTimestamp(System.currentTimeMillis());

        return cellCdma;
    }

    /**
     * For 2G GSM the cell id is the whole id, not its low 16 bits. The BSC is derived from it by
     * ParameterUtils.getBsc rather than by the binary split used in the other 2G paths.
     */
    public static Cell2gGsm extract2gGsm(GsmCellLocation gsmCellLocation) {
        Cell2gGsm cell2gGsm = new Cell2gGsm();


        int ecid = gsmCellLocation.getCid();
        if (ecid != Integer.MAX_VALUE && ecid != -1) {
            cell2gGsm.setEcid(ecid);
            cell2gGsm.setCellid(ecid);
            // We also send the correct bsc
            cell2gGsm.setBsc(ParameterUtils.getBsc(ecid));
        }

        int lac = gsmCellLocation.getLac();
        if (lac != Integer.MAX_VALUE) {
            cell2gGsm.setLac(lac);
        }

        cell2gGsm.setTimestamp(System.currentTimeMillis());

        return cell2gGsm;
    }

    /**
     * The CDMA system id is stored in the LAC field. The base station id is stored as both ecid
     * and cell id without a sentinel check, and a BSC is added only for ids above 0xFFFF.
     */
    public static Cell2gCdma extract2gCdma(CdmaCellLocation cdmaCellLocation) {
        Cell2gCdma cellCdma = new Cell2gCdma();
        int lac = cdmaCellLocation.getSystemId();
        if (lac != Integer.MAX_VALUE) {
            cellCdma.setLac(lac);
        }
        int ecid = cdmaCellLocation.getBaseStationId();

        cellCdma.setEcid(ecid);
        cellCdma.setCellid(ecid);

        String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
        if (bitString != null) {
            if (ecid > 0xFFFF) {
                //Find BSC
                bitString = bitString.substring(0, bitString.length() - 16);
                Integer bscDec = SafeNumberParser.safeParseInt(bitString, 2);
                if (bscDec != null) {
                    cellCdma.setBsc(bscDec);
                }
            }
        }

        cellCdma.setTimestamp(System.currentTimeMillis());

        return cellCdma;
    }

    /**
     * Builds an LTE cell from a CellInfoLte. It returns null for a null argument, an API level
     * below 17, a null identity or a PCI that is not positive. Once that gate passes, a cell is
     * always returned, even if the id is unknown.
     */
    public static CellLte transformToLte(CellInfoLte cellInfoLte) {
        CellLte cellLte = null;


        if (cellInfoLte != null && Build.VERSION.SDK_INT >= 17) {

            if(cellInfoLte.getCellIdentity() != null && cellInfoLte.getCellIdentity().getPci() > 0) {

                cellLte = new CellLte();

                int ecid = cellInfoLte.getCellIdentity().getCi();
                // A sentinel id leaves ecid, cell id and eNB unset together, so these three are
                // either all present or all absent.
                if(ecid != -1 && ecid != Integer.MAX_VALUE) {
                    cellLte.setEcid(cellInfoLte.getCellIdentity().getCi());
                    cellLte.setCellid(ParameterUtils.getCi(cellInfoLte.getCellIdentity().getCi()));
                    cellLte.setEnb(ParameterUtils.getEnb(cellInfoLte.getCellIdentity().getCi()));
                }

                // The PCI is known to be positive here and is stored without a further check.
                cellLte.setPci(cellInfoLte.getCellIdentity().getPci());
                int tac = cellInfoLte.getCellIdentity().getTac();
                if(tac != Integer.MAX_VALUE) {
                    cellLte.setTac(cellInfoLte.getCellIdentity().getTac());
                }

                // Signal values are read only when a strength object exists. When it is null, all
                // of them stay unset, but the cell is still returned.
                if(cellInfoLte.getCellSignalStrength() != null) {

                    int rx = cellInfoLte.getCellSignalStrength().getDbm();
                    if (ParameterUtils.validateRxDbm(rx)) {
                        cellLte.setRx(rx);
                    }

                    // RSRP and RSRQ are read from fields by name rather than through getters. The
                    // Integer is passed to its validator as read and is stored only when the
                    // validator accepts it.
                    Integer rsrp = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRsrp");
                    if (ParameterUtils.validateRsrpDbm(rsrp)) {
                        cellLte.setRsrp(rsrp);
                    }
                    Integer rsrq = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRsrq");
                    if (ParameterUtils.validateRsrqDbm(rsrq)) {
                        cellLte.setRsrq(rsrq);
                    }

                    // Timing advance comes from a getter, and Integer.MAX_VALUE is treated as
                    // unavailable.
                    int ta = cellInfoLte.getCellSignalStrength().getTimingAdvance();
                    if(ta != Integer.MAX_VALUE) {
                        cellLte.setTa(cellInfoLte.getCellSignalStrength().getTimingAdvance());
                    }

                    // CQI and RSSNR are kept when the field read gives a value other than
                    // Integer.MAX_VALUE. The setter receives a second read of the same field.
                    Integer cqi = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mCqi");
                    if (cqi != null) {
                        if(cqi.intValue() != Integer.MAX_VALUE) {
                            cellLte.setCqi(ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mCqi"));
                        }
                    }

                    Integer rssnr = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRssnr");
                    if(rssnr != null) {
                        if(rssnr.intValue() != Integer.MAX_VALUE) {
                            cellLte.setRssnr(ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRssnr"));
                        }
                    }
                }

                // Unlike the extract methods, the time comes from the CellInfo's own timestamp,
                // converted by ParameterUtils.timestampFromCell.
                cellLte.setTimestamp(ParameterUtils.timestampFromCell(cellInfoLte.getTimeStamp()));
            }
        }

        return cellLte;
    }

    /**
     * Builds a 3G GSM cell from WCDMA info, which needs API 18. It returns null unless the
     * identity exists and its PSC is positive.
     */
    public static Cell transformTo3gGsm(CellInfoWcdma cellInfoWcdma) {
        Cell3gGsm cell3gGsm = null;
        if(cellInfoWcdma != null && Build.VERSION.SDK_INT >= 18) {
            if(cellInfoWcdma.getCellIdentity() != null) {

                if(cellInfoWcdma.getCellIdentity().getPsc() > 0) {

                    //Primary scrambling code
                    cell3gGsm = new Cell3gGsm();
                    // Uses the same split as extract3gGsm. A sentinel id skips ecid, RNC and cell
                    // id. Ids above 0xFFFF also yield an RNC from the leading digits, and the last
                    // 16 digits give the cell id.
                    int ecid = cellInfoWcdma.getCellIdentity().getCid();
                    if(ecid != Integer.MAX_VALUE && ecid != -1) {
                        cell3gGsm.setEcid(ecid);

                        String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
                        if(bitString != null) {

                            if(ecid > 0xFFFF) {
                                //Find RNC
                                Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(0, bitString.length()-16), 2);
                                if (cidDec != null) {
                                    cell3gGsm.setRnc(cidDec);
                                }
                            }

                            //Check if mCid started with 0's
                            Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(bitString.length()-16), 2);
                            if (cidDec != null) {
                                cell3gGsm.setCellid(cidDec);
                            }
                        }
                    }

                    // The LAC is filtered only for Integer.MAX_VALUE. The PSC needs no check,
                    // because the gate above already required it to be positive.
                    int lac = cellInfoWcdma.getCellIdentity().getLac();
                    if(lac != Integer.MAX_VALUE) {
                        cell3gGsm.setLac(lac);
                    }
                    cell3gGsm.setPsc(cellInfoWcdma.getCellIdentity().getPsc());
                    cell3gGsm.setTimestamp(ParameterUtils.timestampFromCell(cellInfoWcdma.getTimeStamp()));
                }
            }

        }

        return cell3gGsm;
    }

    /**
     * Builds a Cell3gCdma from WCDMA info using the same RNC and cell id split as the GSM variant,
     * but with no PSC gate. A null argument, an API level below 18 or a null identity gives null;
     * anything else gives a cell.
     */
    public static Cell transformTo3gCdma(CellInfoWcdma cellInfoWcdma) {
        if(cellInfoWcdma != null && Build.VERSION.SDK_INT >= 18) {
            Cell3gCdma cellCdma = new Cell3gCdma();
            if(cellInfoWcdma.getCellIdentity() != null) {
                int ecid = cellInfoWcdma.getCellIdentity().getCid();
                if( ecid != Integer.MAX_VALUE && ecid != -1) {
                    cellCdma.setEcid(ecid);
                    String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
                    if(bitString != null) {

                        if(ecid > 0xFFFF) {
                            //Find RNC
                            Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(0, bitString.length()-16), 2);
                            if (cidDec != null) {
                                cellCdma.setRnc(cidDec);
                            }
                        }

                        //Check if mCid started with 0's
                        Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(bitString.length()-16), 2);
                        if (cidDec != null) {
                            cellCdma.setCellid(cidDec);
                        }
                    }
                }
                // The LAC and timestamp are set even when the id was a sentinel, so the cell may
                // carry only those two.
                int lac = cellInfoWcdma.getCellIdentity().getLac();
                if(lac != Integer.MAX_VALUE) {
                    cellCdma.setLac(lac);
                }
                cellCdma.setTimestamp(ParameterUtils.timestampFromCell(cellInfoWcdma.getTimeStamp()));

                return cellCdma;
            }
        }
        return null;
    }

    /**
     * Builds a 2G GSM cell and returns null only for a null argument, an API level below 17 or a
     * null identity. The id and LAC are copied without sentinel checks, so -1 or Integer.MAX_VALUE
     * are stored as they come.
     */
    public static Cell2gGsm transformTo2gGsm(CellInfoGsm cellInfoGsm) {
        if(cellInfoGsm != null && Build.VERSION.SDK_INT >= 17) {
            Cell2gGsm cell2gGsm = new Cell2gGsm();
            if(cellInfoGsm.getCellIdentity() != null) {
                int ecid = cellInfoGsm.getCellIdentity().getCid();
                cell2gGsm.setEcid(ecid);
                cell2gGsm.setCellid(ecid);
                cell2gGsm.setLac(cellInfoGsm.getCellIdentity().getLac());

                String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
                if (bitString != null) {
                    // When the id exceeds 0xFFFF, the digits before the last 16 become the BSC.
                    if (ecid > 0xFFFF) {
                        //Find BSC
                        bitString = bitString.substring(0, bitString.length() - 16);
                        Integer bscDec = SafeNumberParser.safeParseInt(bitString, 2);
                        if (bscDec != null) {
                            cell2gGsm.setBsc(bscDec);
                        }
                    }

                    // The timestamp is set inside the bitString check, so it stays unset when
                    // getPaddedBinary returns null. The cell is returned either way.
                    cell2gGsm.setTimestamp(ParameterUtils.timestampFromCell(cellInfoGsm.getTimeStamp()));
                }
                return cell2gGsm;
            }
        }

        return null;
    }

    /**
     * Maps CDMA info to an LTE cell only when the network generation is FOURTH. Every other
     * generation gives null, as do a null argument, an API level below 17, a null identity or a
     * base station id that is not positive.
     */
    public static Cell transformCdma(CellInfoCdma cellInfoCdma, NetworkType networkType) {
        if(cellInfoCdma != null && networkType != null) {
            switch (networkType.getGeneration()) {
                case FOURTH:
                    if (Build.VERSION.SDK_INT >= 17 && cellInfoCdma.getCellIdentity() != null && cellInfoCdma.getCellIdentity().getBasestationId() > 0) {

                        CellLte cellLte = new CellLte();

                        // The base station id serves as the LTE combined id and is split into cell
                        // id and eNB. The network id is stored as the TAC. Each is skipped when it
                        // is Integer.MAX_VALUE.
                        int ecid = cellInfoCdma.getCellIdentity().getBasestationId();
                        if (ecid != Integer.MAX_VALUE) {
                            cellLte.setEcid(ecid);
                            cellLte.setCellid(ParameterUtils.getCi(ecid));
                            cellLte.setEnb(ParameterUtils.getEnb(ecid));
                        }

                        int tac = cellInfoCdma.getCellIdentity().getNetworkId();
                        if (tac != Integer.MAX_VALUE) {
                            cellLte.setTac(tac);
                        }


                        // Signal handling matches transformToLte, reading the named fields from
                        // the CDMA strength object. Timing advance is not read on this path.
                        if (cellInfoCdma.getCellSignalStrength() != null) {

                            int rx = cellInfoCdma.getCellSignalStrength().getDbm();
                            if (ParameterUtils.validateRxDbm(rx)) {
                                cellLte.setRx(rx);
                            }

                            Integer rsrp = ParameterUtils.getIntegerValue(cellInfoCdma.getCellSignalStrength(), "mRsrp");
                            if (ParameterUtils.validateRsrpDbm(rsrp)) {
                                cellLte.setRsrp(rsrp);
                            }

                            Integer rsrq = ParameterUtils.getIntegerValue(cellInfoCdma.getCellSignalStrength(), "mRsrq");
                            if (ParameterUtils.validateRsrqDbm(rsrq)) {
                                cellLte.setRsrq(rsrq);
                            }

                            Integer cqi = ParameterUtils.getIntegerValue(cellInfoCdma.getCellSignalStrength(), "mCqi");
                            if (cqi != null) {
                                if(cqi.intValue() != Integer.MAX_VALUE) {
                                    cellLte.setCqi(ParameterUtils.getIntegerValue(cellInfoCdma.getCellSignalStrength(), "mCqi"));
                                }
                            }

                            Integer rssnr = ParameterUtils.getIntegerValue(cellInfoCdma.getCellSignalStrength(), "mRssnr");
                            if (rssnr != null) {
                                if(rssnr.intValue() != Integer.MAX_VALUE) {
                                    cellLte.setRssnr(ParameterUtils.getIntegerValue(cellInfoCdma.getCellSignalStrength(), "mRssnr"));
                                }
                            }
                        }

                        cellLte.setTimestamp(ParameterUtils.timestampFromCell(cellInfoCdma.getTimeStamp()));

                        return cellLte;
                    }
                    break;
                default:
                    break;
            }
        }

        return null;
    }


    /**
     * Neighbour variant of transformToLte with the same gate and fields. It also drops a PCI of
     * Integer.MAX_VALUE, which would pass the positive check.
     */
    public static Cell transformNeighbourToLte(CellInfoLte cellInfoLte) {
        CellLte cellLte = null;


        if (cellInfoLte != null && Build.VERSION.SDK_INT >= 17) {


            if(cellInfoLte.getCellIdentity() != null && cellInfoLte.getCellIdentity().getPci() > 0) {

                cellLte = new CellLte();

                int ecid = cellInfoLte.getCellIdentity().getCi();
                if(ecid != -1 && ecid != Integer.MAX_VALUE) {
                    cellLte.setEcid(cellInfoLte.getCellIdentity().getCi());
                    cellLte.setCellid(ParameterUtils.getCi(cellInfoLte.getCellIdentity().getCi()));
                    cellLte.setEnb(ParameterUtils.getEnb(cellInfoLte.getCellIdentity().getCi()));
                }

                int pci = cellInfoLte.getCellIdentity().getPci();
                if(pci != Integer.MAX_VALUE) {
                    cellLte.setPci(pci);
                }

                int tac = cellInfoLte.getCellIdentity().getTac();
                if(tac != Integer.MAX_VALUE) {
                    cellLte.setTac(cellInfoLte.getCellIdentity().getTac());
                }

                if(cellInfoLte.getCellSignalStrength() != null) {

                    int rx = cellInfoLte.getCellSignalStrength().getDbm();
                    if (ParameterUtils.validateRxDbm(rx)) {
                        cellLte.setRx(rx);
                    }

                    Integer rsrp = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRsrp");
                    if (ParameterUtils.validateRsrpDbm(rsrp)) {
                        cellLte.setRsrp(rsrp);
                    }
                    Integer rsrq = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRsrq");
                    if (ParameterUtils.validateRsrqDbm(rsrq)) {
                        cellLte.setRsrq(rsrq);
                    }

                    int ta = cellInfoLte.getCellSignalStrength().getTimingAdvance();
                    if(ta != Integer.MAX_VALUE) {
                        cellLte.setTa(cellInfoLte.getCellSignalStrength().getTimingAdvance());
                    }

                    Integer cqi = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mCqi");
                    if (cqi != null) {
                        if(cqi.intValue() != Integer.MAX_VALUE) {
                            cellLte.setCqi(ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mCqi"));
                        }
                    }

                    Integer rssnr = ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRssnr");
                    if(rssnr != null) {
                        if(rssnr.intValue() != Integer.MAX_VALUE) {
                            cellLte.setRssnr(ParameterUtils.getIntegerValue(cellInfoLte.getCellSignalStrength(), "mRssnr"));
                        }
                    }
                }

                cellLte.setTimestamp(ParameterUtils.timestampFromCell(cellInfoLte.getTimeStamp()));
            }
        }

        return cellLte;
    }

    /**
     * Neighbour variant of transformTo3gGsm with the same gate and id split. It also stores the
     * signal strength as RSCP.
     */
    public static Cell transformNeighbourTo3gGsm(CellInfoWcdma cellInfoWcdma) {
        Cell3gGsm cell3gGsm = null;
        if(cellInfoWcdma != null && Build.VERSION.SDK_INT >= 18) {
            if(cellInfoWcdma.getCellIdentity() != null) {

                if(cellInfoWcdma.getCellIdentity().getPsc() > 0) {

                    //Primary scrambling code
                    cell3gGsm = new Cell3gGsm();
                    int ecid = cellInfoWcdma.getCellIdentity().getCid();
                    if(ecid != Integer.MAX_VALUE && ecid != -1) {
                        cell3gGsm.setEcid(ecid);

                        String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
                        if(bitString != null) {

                            if(ecid > 0xFFFF) {
                                //Find RNC
                                Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(0, bitString.length()-16), 2);
                                if (cidDec != null) {
                                    cell3gGsm.setRnc(cidDec);
                                }
                            }

                            //Check if mCid started with 0's
                            Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(bitString.length()-16), 2);
                            if (cidDec != null) {
                                cell3gGsm.setCellid(cidDec);
                            }
                        }
                    }

                    int lac = cellInfoWcdma.getCellIdentity().getLac();
                    if(lac != Integer.MAX_VALUE) {
                        cell3gGsm.setLac(lac);
                    }

                    // The PSC is already known to be positive here, so only Integer.MAX_VALUE can
                    // be dropped.
                    int psc = cellInfoWcdma.getCellIdentity().getPsc();
                    if(psc != Integer.MAX_VALUE) {
                        cell3gGsm.setPsc(psc);
                    }
                    cell3gGsm.setTimestamp(ParameterUtils.timestampFromCell(cellInfoWcdma.getTimeStamp()));

                    if(cellInfoWcdma.getCellSignalStrength() != null) {

                        // getDbm is stored as RSCP, not RX, and only when validateRscpDbm accepts
                        // it.
                        int rscp = cellInfoWcdma.getCellSignalStrength().getDbm();
                        if (ParameterUtils.validateRscpDbm(rscp)) {
                            cell3gGsm.setRscp(rscp);
                        }
                    }
                }
            }

        }

        return cell3gGsm;
    }

    /**
     * Neighbour variant of transformTo3gCdma, except that a sentinel id here returns null instead
     * of a partial cell. The LAC of the WCDMA identity is stored as the network id, and the signal
     * dBm as RX.
     */
    public static Cell transformNeighbourTo3gCdma(CellInfoWcdma cellInfoWcdma) {
        if(cellInfoWcdma != null && Build.VERSION.SDK_INT >= 18) {
            Cell3gCdma cellCdma = new Cell3gCdma();
            if(cellInfoWcdma.getCellIdentity() != null) {
                int ecid = cellInfoWcdma.getCellIdentity().getCid();
                if( ecid != Integer.MAX_VALUE && ecid != -1) {
                    cellCdma.setEcid(ecid);
                    String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
                    if(bitString != null) {

                        if(ecid > 0xFFFF) {
                            //Find RNC
                            Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(0, bitString.length()-16), 2);
                            if (cidDec != null) {
                                cellCdma.setRnc(cidDec);
                            }
                        }

                        //Check if mCid started with 0's
                        Integer cidDec = SafeNumberParser.safeParseInt(bitString.substring(bitString.length()-16), 2);
                        if (cidDec != null) {
                            cellCdma.setCellid(cidDec);
                        }
                    }
                    int nid = cellInfoWcdma.getCellIdentity().getLac();
                    if(nid != Integer.MAX_VALUE) {
                        cellCdma.setNetworkId(nid);
                    }
                    cellCdma.setTimestamp(ParameterUtils.timestampFromCell(cellInfoWcdma.getTimeStamp()));
                    if(cellInfoWcdma.getCellSignalStrength() != null) {
                        int rx = cellInfoWcdma.getCellSignalStrength().getDbm();
                        if (ParameterUtils.validateRxDbm(rx)) {
                            cellCdma.setRx(rx);
                        }
                    }


                    return cellCdma;
                }
            }
        }
        return null;
    }

    /**
     * Neighbour variant of transformTo2gGsm that filters sentinels. A -1 or Integer.MAX_VALUE id
     * leaves ecid, cell id and BSC unset, but the cell is still returned with LAC, time and RX.
     */
    public static Cell transformNeighbourTo2gGsm(CellInfoGsm cellInfoGsm) {
        if(cellInfoGsm != null && Build.VERSION.SDK_INT >= 17) {
            Cell2gGsm cell2gGsm = new Cell2gGsm();
            if(cellInfoGsm.getCellIdentity() != null) {

                int ecid = cellInfoGsm.getCellIdentity().getCid();
                if ( ecid != Integer.MAX_VALUE && ecid != -1 ) {
                    cell2gGsm.setEcid(ecid);
                    cell2gGsm.setCellid(ecid);

                    String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
                    if (bitString != null) {
                        // An id of 0x1A0005 exceeds 0xFFFF, and its leading digits 11010 give a
                        // BSC of 26. An id of 0xFFFF or less sets no BSC.
                        if (ecid > 0xFFFF) {
                            //Find BSC
                            bitString = bitString.substring(0, bitString.length() - 16);
                            Integer bscDec = SafeNumberParser.safeParseInt(bitString, 2);
                            if (bscDec != null) {
                                cell2gGsm.setBsc(bscDec);
                            }
                        }
                    }
                }

                //LAC can be -1
                int lac = cellInfoGsm.getCellIdentity().getLac();
                // Both -1 and Integer.MAX_VALUE are rejected for the LAC here, whereas
                // transformTo2gGsm stores the LAC unfiltered.
                if(lac != -1 && lac != Integer.MAX_VALUE) {
                    cell2gGsm.setLac(lac);
                }

                cell2gGsm.setTimestamp(ParameterUtils.timestampFromCell(cellInfoGsm.getTimeStamp()));

                // RX is the signal dBm, stored only when validateRxDbm accepts it.
                if(cellInfoGsm.getCellSignalStrength() != null) {
                    int rx = cellInfoGsm.getCellSignalStrength().getDbm();
                    if (ParameterUtils.validateRxDbm(rx)) {
                        cell2gGsm.setRx(rx);
                    }
                }

                return cell2gGsm;
            }
        }

        return null;
    }

    /**
     * A base station id of -1 or Integer.MAX_VALUE leaves the id, network, system and BSC fields
     * unset, but the cell is still returned with its timestamp and signal.
     */
    public static Cell transformNeighbourTo2gCdma(CellInfoCdma cellInfoCdma) {
        if(cellInfoCdma != null && Build.VERSION.SDK_INT >= 17) {
            Cell2gCdma cellCdma = new Cell2gCdma();
            if(cellInfoCdma.getCellIdentity() != null) {
                int ecid = cellInfoCdma.getCellIdentity().getBasestationId();
                if(ecid != -1 && ecid != Integer.MAX_VALUE) {
                    cellCdma.setEcid(ecid);
                    cellCdma.setCellid(ecid);
                    // The network and system ids are copied only when the base station id is
                    // valid, and they get no sentinel checks of their own.
                    cellCdma.setNetworkId(cellInfoCdma.getCellIdentity().getNetworkId());
                    cellCdma.setSystemId(cellInfoCdma.getCellIdentity().getSystemId());
                    String bitString = ParameterUtils.getPaddedBinary(ecid, 16);
                    if(bitString != null) {
                        // Ids above 0xFFFF also yield a BSC from the digits before the last 16.
                        if(ecid > 0xFFFF) {
                            //Find BSC
                            bitString = bitString.substring(0, bitString.length()-16);
                            Integer bscDec = SafeNumberParser.safeParseInt(bitString, 2);
                            if (bscDec != null) {
                                cellCdma.setBsc(bscDec);
                            }
                        }
                    }
                }

                // RX uses the same validateRxDbm check as the other neighbour paths and is read
                // only when a strength object exists.
                cellCdma.setTimestamp(ParameterUtils.timestampFromCell(cellInfoCdma.getTimeStamp()));
                if(cellInfoCdma.getCellSignalStrength() != null) {
                    int rx = cellInfoCdma.getCellSignalStrength().getDbm();
                    if (ParameterUtils.validateRxDbm(rx)) {
                        cellCdma.setRx(rx);
                    }
                }

                return cellCdma;
            }
        }

        return null;
    }

}
