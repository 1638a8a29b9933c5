package com.ralnonex.sce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.model.cell.Cell2gCdma;
import com.ralnonex.sce.lib.model.cell.Cell2gGsm;
import com.ralnonex.sce.lib.model.signal.Signal2gGsm;
import com.ralnonex.sce.lib.model.signal.Signal3gCdma;
import com.ralnonex.sce.lib.model.signal.SignalLte;
import com.ralnonex.sce.lib.model.util.NetworkType;
import com.ralnonex.sce.lib.util.CellUtils;
import com.ralnonex.sce.lib.util.NeighboursUtils;
import com.ralnonex.sce.lib.util.SignalUtils;
import com.ralnonex.sce.lib.util.TransformUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignalAndCellUtilsTest {

    private Application context;
    private TelephonyManager telephonyManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(telephonyManager).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    /** LTE values are read by position from the platform's text: RSSI in ASU, RSRQ sign mended, SNR in tenths. */
    @Test
    public void lteSignalIsReadFromItsTextFields() {
        SignalLte lte = (SignalLte) SignalUtils.getSignalInfo(signal("0 0 0 0 0 0 0 0 30 -105 12 125 7", 99, 99), NetworkType.LTE);

        assertEquals(Integer.valueOf(-64), lte.getRssi());
        assertEquals(Integer.valueOf(-105), lte.getRsrp());
        assertEquals(Integer.valueOf(-12), lte.getRsrq());
        assertEquals(12.5, lte.getSnr(), 0);
        assertEquals(Integer.valueOf(7), lte.getCqi());
        assertEquals(-105, lte.getRx());

        SignalLte outOfRange = (SignalLte) SignalUtils.getSignalInfo(signal("0 0 0 0 0 0 0 0 99 -1 40 10000 100", 40, 99), NetworkType.LTE);
        assertEquals(Integer.valueOf(-100), outOfRange.getRsrp());
        assertNull(outOfRange.getRssi());
        assertNull(outOfRange.getRsrq());
        assertNull(outOfRange.getSnr());
        assertNull(outOfRange.getCqi());
    }

    /** GSM strength comes in ASU and becomes dBm; 99 means unknown. Unknown networks give no signal. */
    @Test
    public void gsmSignalConvertsAsuToDbm() {
        Signal2gGsm gsm = (Signal2gGsm) SignalUtils.getSignalInfo(signal("", 10, 99), NetworkType.EDGE);
        assertEquals(Integer.valueOf(-93), gsm.getRxlev());
        assertNull(gsm.getRxqual());

        Signal2gGsm unknown = (Signal2gGsm) SignalUtils.getSignalInfo(signal("", 99, 3), NetworkType.GPRS);
        assertNull(unknown.getRxlev());
        assertEquals(Integer.valueOf(3), unknown.getRxqual());
        assertEquals(0, unknown.getRx());

        assertNull(SignalUtils.getSignalInfo(signal("", 10, 0), NetworkType.UNKNOWN));
    }

    /** EVDO RSSI and SNR are read by position from the platform's text; the Ec/Io between them stays out of the RSSI. */
    @Test
    public void evdoSignalKeepsItsRssi() {
        Signal3gCdma evdo = (Signal3gCdma) SignalUtils.getSignalInfo(signal("SignalStrength: 99 0 -120 -160 -75 -65 8", 99, 99), NetworkType.EVDO_A);

        assertEquals(Integer.valueOf(-75), evdo.getRssi());
        assertEquals(Integer.valueOf(8), evdo.getSnr());
    }

    /** The registered cell comes from the cell list; an LTE cell on a 2G network is passed over. */
    @Test
    public void servingCellSkipsLteOnA2gNetwork() {
        setCells(lteCell(true), gsmCell(true, 0x1234, 100, -80));

        Cell2gGsm cell = (Cell2gGsm) CellUtils.getCellInfo(context, null);

        assertEquals(Integer.valueOf(0x1234), cell.getEcid());
        assertNull(cell.getBsc());
        assertEquals(Integer.valueOf(100), cell.getLac());
    }

    /** With no usable cell list the old cell location is read instead, the BSC from the low 16 bits. */
    @Test
    public void servingCellFallsBackToTheCellLocation() {
        setCells(lteCell(true));
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(7, 0x32001);

        Cell2gGsm cell = (Cell2gGsm) CellUtils.getCellInfo(context, location);

        assertEquals(Integer.valueOf(0x32001), cell.getCellid());
        assertEquals(Integer.valueOf(0x2001), cell.getBsc());
        assertEquals(Integer.valueOf(7), cell.getLac());
    }

    /** A CDMA cell read back from its serialized form equals the one written. */
    @Test
    public void cdmaCellSurvivesSerialization() throws Exception {
        CdmaCellLocation location = new CdmaCellLocation();
        location.setCellLocationData(0x30001, 0, 0, 12, 3);
        Cell2gCdma cell = TransformUtils.extract2gCdma(location);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cell);
        }
        assertEquals(cell, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
    }

    /** Neighbours are the unregistered cells, with their strength; none gives null. */
    @Test
    public void neighboursAreTheUnregisteredCells() {
        setCells(gsmCell(true, 5, 1, -70), gsmCell(false, 0x2001, 9, -95), gsmCell(false, Integer.MAX_VALUE, 4, -90));

        List<Cell> neighbours = NeighboursUtils.getNewApiNeighboursCellInfo(context, null);

        assertEquals(1, neighbours.size());
        Cell2gGsm neighbour = (Cell2gGsm) neighbours.get(0);
        assertEquals(Integer.valueOf(0x2001), neighbour.getEcid());
        assertEquals(Integer.valueOf(9), neighbour.getLac());
        assertEquals(Integer.valueOf(-95), neighbour.getRx());

        setCells(gsmCell(true, 5, 1, -70));
        assertNull(NeighboursUtils.getNewApiNeighboursCellInfo(context, null));
    }

    private void setCells(CellInfo... cells) {
        shadowOf(telephonyManager).setAllCellInfo(cells.length == 0 ? Collections.emptyList() : Arrays.asList(cells));
    }

    private static CellInfo gsmCell(boolean registered, int cid, int lac, int dbm) {
        return CellInfoGsmBuilder.newBuilder()
                .setRegistered(registered)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(cid).setLac(lac).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build())
                .build();
    }

    private static CellInfo lteCell(boolean registered) {
        return CellInfoLteBuilder.newBuilder()
                .setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(42).setTac(3).build())
                .build();
    }

    /** A platform signal reading whose text and GSM values the test chooses. */
    private static SignalStrength signal(String text, int gsmStrength, int bitErrorRate) {
        return new SignalStrength() {
            @Override
            public String toString() {
                return text;
            }

            @Override
            public int getGsmSignalStrength() {
                return gsmStrength;
            }

            @Override
            public int getGsmBitErrorRate() {
                return bitErrorRate;
            }
        };
    }
}
