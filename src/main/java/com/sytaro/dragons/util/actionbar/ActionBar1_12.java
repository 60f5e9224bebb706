/*
 * Sends an action-bar message by reflection against server classes whose package is built from
 * Dragons.nmsver, passing a chat message type picked by enum constant name. Any lookup or call
 * failure is caught, its stack trace is printed, and nothing is sent.
 */
package com.sytaro.dragons.util.actionbar;

import com.sytaro.dragons.Dragons;

import org.bukkit.entity.Player;

public class ActionBar1_12 implements IActionBar {
    @Override
    public void send(Player player, String message)
    {
        try {
            Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + Dragons.nmsver + ".entity.CraftPlayer");
            Object craftPlayer = craftPlayerClass.cast(player);
            Class<?> packetClass = Class.forName("net.minecraft.server." + Dragons.nmsver + ".PacketPlayOutChat");
            Class<?> packetTypeClass = Class.forName("net.minecraft.server." + Dragons.nmsver + ".Packet");
            Class<?> chatComponentTextClass = Class.forName("net.minecraft.server." + Dragons.nmsver + ".ChatComponentText");
            Class<?> chatBaseComponentClass = Class.forName("net.minecraft.server." + Dragons.nmsver + ".IChatBaseComponent");
            Class<?> chatMessageTypeClass = Class.forName("net.minecraft.server." + Dragons.nmsver + ".ChatMessageType");

            // Scans the enum constants for the one whose toString is GAME_INFO; if none matches,
            // msgType stays null and is passed to the packet constructor as is.
            Object[] chatMessageTypes = chatMessageTypeClass.getEnumConstants();
            Object msgType = null;
            for (Object obj : chatMessageTypes) {
                if (obj.toString().equals("GAME_INFO")) {
                    msgType = obj;
                }
            }
            Object chatComponent = chatComponentTextClass.getConstructor(new Class<?>[]{String.class}).newInstance(new Object[]{message});
            Object packet = packetClass.getConstructor(new Class<?>[]{chatBaseComponentClass, chatMessageTypeClass}).newInstance(new Object[]{chatComponent, msgType});
            // getDeclaredMethod and getDeclaredField only see members declared on that exact
            // class, not inherited ones, so the handle's runtime class must itself declare
            // playerConnection.
            Object craftHandle = craftPlayerClass.getDeclaredMethod("getHandle", new Class<?>[0]).invoke(craftPlayer, new Object[0]);
            Object playerConnect = craftHandle.getClass().getDeclaredField("playerConnection").get(craftHandle);
            playerConnect.getClass().getDeclaredMethod("sendPacket", new Class<?>[]{packetTypeClass}).invoke(playerConnect, new Object[]{packet});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
