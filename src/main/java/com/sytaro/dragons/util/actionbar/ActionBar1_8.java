/*
 * Builds and sends a chat packet by reflection, resolving server classes under the package named
 * by Dragons.nmsver; unlike ActionBar1_12 it passes a byte flag rather than an enum message type.
 * Any failure is caught and printed, so the caller never sees an exception.
 */
package com.sytaro.dragons.util.actionbar;

import com.sytaro.dragons.Dragons;

import org.bukkit.entity.Player;

public class ActionBar1_8 implements IActionBar {
    @Override
    public void send(Player player, String message){
        try {
            Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + Dragons.nmsver + ".entity.CraftPlayer");
            Object craftPlayer = craftPlayerClass.cast(player);
            Class<?> packetPlayOutChat = Class.forName("net.minecraft.server." + Dragons.nmsver + ".PacketPlayOutChat");
            Class<?> packetTypeClass = Class.forName("net.minecraft.server." + Dragons.nmsver + ".Packet");
            Class<?> chatComponentText = Class.forName("net.minecraft.server." + Dragons.nmsver + ".ChatComponentText");
            Class<?> iChatBaseComponent = Class.forName("net.minecraft.server." + Dragons.nmsver + ".IChatBaseComponent");

            Object chatComponent = chatComponentText.getConstructor(new Class<?>[]{String.class})
                    .newInstance(new Object[]{message});

            // The constructor is looked up by exact parameter types, a chat component and a
            // primitive byte, and reflection unboxes the boxed 2 to match.
            Object packet = packetPlayOutChat.getConstructor(new Class<?>[]{iChatBaseComponent, byte.class})
                    .newInstance(new Object[]{chatComponent, (byte) 2});

            Object craftHandle = craftPlayerClass.getDeclaredMethod("getHandle", new Class<?>[0]).invoke(craftPlayer, new Object[0]);
            // Read from the handle's runtime class, so the field must be declared directly on it.
            Object playerConnection = craftHandle.getClass().getDeclaredField("playerConnection").get(craftHandle);
            playerConnection.getClass().getDeclaredMethod("sendPacket", new Class<?>[]{packetTypeClass}).invoke(playerConnection, new Object[]{packet});
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
