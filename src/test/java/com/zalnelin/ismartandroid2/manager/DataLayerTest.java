/*
 * Exercises the managers over the app's database under Robolectric. Rooms, gateways, devices,
 * scenes and their actions, automatic modes, light groups and other rows are written, read back,
 * updated and deleted, and a full export is reimported into emptied tables. addHome stores one
 * room bound to BOX with an outlet and an RGB light, adding the outlet under a lower-case MAC.
 * Several checks rely on rows the database starts with, namely the action catalogue, the colour
 * presets, two modes and the default rooms and scenes, so the counts and indexes below assume
 * them.
 */
package com.zalnelin.ismartandroid2.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.model.ActionModel;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysHxwModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.EnviromentModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.model.SceneActionModel;
import com.zalnelin.ismartandroid2.model.SchemaModel;
import com.zalnelin.ismartandroid2.ui.activity.SyncActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static final String BOX = "00-12-4B-00-02-5E-C8-00";
    /**
     * addHome stores LAMP in lower case but it is looked up in upper case below, so MAC lookups
     * have to ignore case.
     */
    private static final String LAMP = "00-12-4B-00-02-5E-C8-0E";
    private static final String STRIP = "00-12-4B-00-02-5E-C8-0F";

    private final DeviceManager devices = DeviceManager.getInstance();

    private void addHome() {
        RoomModel room = new RoomModel();
        room.setRoomName("Kid's room");
        room.setImgIndex(1);
        // Each add returns true on success, so a failed insert stops the test at that step.
        assertTrue(RoomManager.getInstance().addRoom(room));
        assertTrue(GatewayManager.getInstance().addGateway(BOX, "Box", 0));
        // Binds every room to BOX, which is how getAllRoomByGMAC finds the room below.
        assertTrue(RoomManager.getInstance().updateAllRoomBoxBindding(BOX));
        assertTrue(devices.addDevice(LAMP.toLowerCase(), 1, "OUTLET", "Lamp", "Kid's room"));
        assertTrue(devices.addDevice(STRIP, 1, "RGBLIGHT", "Strip", "Kid's room"));
    }

    @Test
    public void roomGatewayAndDevicesAreReadBackByRoomAndMac() {
        addHome();
        RoomModel room = RoomManager.getInstance().getAllRoomByGMAC(BOX).get(0);
        assertEquals("Kid's room", room.getRoomName());
        // A room added without an order reads back with order 0.
        assertEquals(0, room.getOrders());
        assertEquals("Box", GatewayManager.getInstance().getGatewyByMac(BOX).getName());
        assertEquals(2, devices.getDeviceAtRoom("Kid's room").size());
        assertEquals("Lamp", devices.getDeviceByMac(LAMP).getName());
        // An update writes only the fields set on the model: the name stays, the location is "".
        assertTrue(GatewayManager.getInstance().deleteBoxLocation(BOX));
        // The lookup by name still works after the update, which shows the name was kept.
        assertEquals("", GatewayManager.getInstance().getGatewayByName("Box").getLongitude());
        // A gateway whose location is empty is not counted as located.
        assertTrue(GatewayManager.getInstance().getLocatedGateway().isEmpty());
    }

    @Test
    public void deviceIsRenamedAndDeletedWithItsSceneActions() {
        addHome();
        // ModyfiyDeviceNameActivity renames the device and then its keys, of which it has none.
        assertTrue(devices.updateDeviceName("Desk", "Lamp")
                && DeviceKeyManager.getInstance().modifyDeviceDisplayName("Desk", "Lamp"));
        DeviceModel desk = devices.getDeviceByName("Desk");
        // The rename keeps the device's type and version.
        assertEquals("OUTLET", desk.getDevicetype());
        assertEquals(1, desk.getDeviceversion());

        // A scene action for LAMP, so deleting the device must remove this row too.
        assertTrue(SceneManager.getInstance().addSceneAction(LAMP, 1, "", "guogee_home"));
        assertTrue(devices.deleteDevice(desk));
        assertNull(devices.getDeviceByMac(LAMP));
        assertTrue(SceneManager.getInstance().getActionInScene("guogee_home").isEmpty());
        // Only STRIP is left of the two devices addHome stored.
        assertEquals(1, devices.getAllDevice().size());
    }

    @Test
    public void sceneKeepsItsActionsFromTheSeededCatalogue() {
        SceneManager scenes = SceneManager.getInstance();
        assertTrue(scenes.addScene("Movie", "8", 0));
        assertTrue(scenes.addSceneAction(STRIP, 3, "0000000000000200", "Movie"));
        assertTrue(scenes.addSceneAction(LAMP, 29, "100", "Movie"));

        List<SceneActionModel> actions = scenes.getActionInScene("Movie");
        assertEquals(2, actions.size());
        // The first action added comes back first, and action id 3 maps to the catalogue entry
        // custom_color.
        assertEquals("0000000000000200", actions.get(0).getData());
        assertEquals("custom_color", ActionManager.getInstance().listActionFromOrder(actions.get(0).getActionId()).getName());
        // AddActionDialog swaps the first two air conditioner actions, so the off action comes second.
        List<ActionModel> air = ActionManager.getInstance().listActionFromDeviceType("61984");
        // Index 1 therefore holds order 29, the same id the LAMP action above uses.
        assertEquals(29, air.get(1).getOrders());

        // An automatic mode that runs the scene is found by the scene's name.
        SchemaModel back = new SchemaModel();
        // Only the scene name is set, so the update of mode back changes that field alone.
        back.setSenceName("Movie");
        assertTrue(SchemaManager.getInstance().updateSchemaByModelName(back, "back"));
        // True when any listed name is the scene of some mode: Movie is, Kid's is not.
        assertTrue(SchemaManager.getInstance().affectedAutoInSenceName(Arrays.asList("Movie", "Kid's")));
        // 80 is still the distance mode back started with, so the update left the other fields
        // alone.
        assertEquals(80, SchemaManager.getInstance().getSchemaByModelName("back").get(0).getDistance());

        // Deleting a scene's actions keeps the scene and its image.
        assertTrue(scenes.deleteActionInScene("Movie"));
        assertTrue(scenes.getActionInScene("Movie").isEmpty());
        assertEquals("8", scenes.getSceneByName("Movie").getImg());
    }

    @Test
    public void lightGroupMembersAreAddedAndRemoved() {
        LightGroupManager groups = LightGroupManager.getInstance();
        // A group is kept as one row per member under its main name.
        assertTrue(groups.addLightGroup("RGBLIGHT_GROUP1", LAMP));
        assertTrue(groups.addLightGroup("RGBLIGHT_GROUP1", STRIP));
        assertEquals(2, groups.getByMain("RGBLIGHT_GROUP1").size());
        // Removing LAMP's membership leaves STRIP's row first in the full list.
        assertTrue(groups.deleteByMember(LAMP));
        assertEquals(STRIP, groups.getAll().get(0).getMemberAddr());
    }

    @Test
    public void exportImportedIntoAnEmptiedDatabaseGivesTheSameRows() throws Exception {
        // Fills rows in many tables, so the round trip below covers each of them.
        addHome();
        SceneManager.getInstance().addScene("Movie", "8", 0);
        SceneManager.getInstance().addSceneAction(STRIP, 3, "0000000000000200", "Movie");
        SceneManager.getInstance().addSceneAction(LAMP, 2, "", "Movie");
        LightGroupManager.getInstance().addLightGroup("RGBLIGHT_GROUP1", STRIP);
        DeviceKeysModel key = new DeviceKeysModel();
        key.setName("100");
        key.setDeviceName("TV");
        key.setControlcmd("a1b2c3");
        key.setIrmoteBoxType("IRMOTE");
        assertTrue(DeviceKeyManager.getInstance().addDeivceKeyList(Arrays.asList(key)));
        DeviceKeysHxwModel codes = new DeviceKeysHxwModel();
        codes.setDeviceId(1);
        codes.setCodeGroup(2);
        codes.setData("0102");
        DeviceKeyManager.getInstance().insertDeviceKeysHxw(codes);
        IRManager.getInstance().addCustomKey("Fan", LAMP, 5, 1, 1, 3);
        EnviromentModel sensor = new EnviromentModel();
        sensor.setPmVisible(1);
        sensor.setGasVisible(0);
        sensor.setHumidityVisible(1);
        sensor.setIlluminationVisible(0);
        sensor.setTemperatureVisible(1);
        sensor.setRoom("Kid's room");
        EnvironmentManager.getInstance().addEnvironment(sensor);
        CameraModel camera = new CameraModel();
        camera.setCameraID("CAM1");
        camera.setLoginName("admin");
        camera.setLoginPwd("admin");
        camera.setReserve("Camera");
        CameraManager.getInstance().addCamera(camera);
        // Clears the location, so an empty value also goes through the export and the import.
        GatewayManager.getInstance().deleteBoxLocation(BOX);
        // Records LAMP as bound to BOX, another relation the export has to carry.
        assertTrue(devices.bindRelation(LAMP, BOX));

        SysData sysData = new SysData(RuntimeEnvironment.getApplication());
        String exported = sysData.getJSONData();
        // Exported before the tables are emptied; the next two checks confirm that devices and
        // light groups are gone.
        sysData.clearAllTableData(false);
        assertTrue(devices.getAllDevice().isEmpty());
        assertTrue(LightGroupManager.getInstance().getAll().isEmpty());

        // SyncActivity is created directly only to use getMap, which parses the export into the
        // map that updateDataBase takes.
        SyncActivity sync = new SyncActivity();
        sysData.updateDataBase(sync.getMap(exported));
        // Parsed maps are compared rather than strings, so the re-export must carry the same data
        // as the first one.
        assertEquals(sync.getMap(exported), sync.getMap(sysData.getJSONData()));
        assertEquals(2, devices.getDeviceAtRoom("Kid's room").size());
    }

    @Test
    public void clearAllTableDataLeavesTheDefaultRoomsAndScenes() {
        addHome();
        // With true the defaults come back: four rooms, the one named below first, and 12 scenes.
        new SysData(RuntimeEnvironment.getApplication()).clearAllTableData(true);
        assertTrue(devices.getAllDevice().isEmpty());
        List<RoomModel> rooms = RoomManager.getInstance().getAllRoom();
        assertEquals(4, rooms.size());
        assertEquals("guogee_parlor", rooms.get(0).getRoomName());
        assertEquals(12, SceneManager.getInstance().listScenesMapsOrderByOrders().size());
    }

    @Test
    public void lookupOfWhatIsNotStoredGivesNull() {
        // Each lookup on the empty tables returns null rather than throwing, and the scene-name
        // check gives false.
        assertNull(devices.getDeviceByMac(LAMP));
        assertNull(devices.getDeviceByName("Lamp"));
        assertNull(GatewayManager.getInstance().getGatewyByMac(BOX));
        assertNull(GatewayManager.getInstance().getGatewayByName("Box"));
        assertNull(SceneManager.getInstance().getSceneByName("Kid's"));
        assertNull(IRManager.getInstance().getDeviceKey("TV", "100"));
        assertFalse(SchemaManager.getInstance().affectedAutoInSenceName(Arrays.asList("Movie")));
        // The colour presets and the two automatic modes are there from the start.
        assertEquals(8, ColorManager.getInstance().getAllColor().size());
        // The second of the modes the database starts with is named leave.
        assertEquals("leave", SchemaManager.getInstance().getAllData().get(1).getModeName());
    }
}
