package me.tormevan.ServerAnnounce;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Utils {

    /**
     * Matches '#' followed by exactly six hex digits. A longer run is matched on its first six
     * digits only.
     */
    private static final Pattern hexPattern = Pattern.compile("#[a-fA-F0-9]{6}");

    /**
     * Old, deprecated way of translating colors, this will not translate hex colors.
     *
     * @deprecated Use {@link #chatHex(String)}
     * @param text The text to translate colors in
     * @return The translated text
     */
    @Deprecated
    public static String chat(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Gets a string and does text colors, this also translates hex colors
     *
     * @param text The text to translate any hex colors
     * @return The colored text and also translates hex
     */
    public static String chatHex(String text) {
        // Hex codes are replaced before '&' codes are translated. replace swaps every occurrence
        // of the matched colour at once.
        if (Utils.isHexColorSupported()) {
            Matcher match = Utils.hexPattern.matcher(text);
            while (match.find()) {
                final String color = text.substring(match.start(), match.end());
                text = text.replace(color, ChatColor.of(color) + "");

                // The text has changed, so match again on the new string
                // to get correct positions.
                match = Utils.hexPattern.matcher(text);
            }
        }

        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * For example, "1.16.5-R0.1-SNAPSHOT" splits into 1 and 16 and returns true, while
     * "1.15.2-..." returns false. This is checked on every chatHex call.
     */
    private static boolean isHexColorSupported() {
        final String version = Bukkit.getBukkitVersion();
        try {
            final String[] split = version.split("[.-]");
            final int major = Integer.parseInt(split[0]);
            final int minor = Integer.parseInt(split[1]);
            return major > 1 || (major == 1 && minor >= 16);
        } catch (Exception e) {
            // Unexpected version format
            return false;
        }
    }

    public static void broadcastFancyMessage(String rawMessage, String prefix, String hoverText) {
        // Each "-n" segment is sent as its own chat message, and only the first one carries the
        // prefix.
        String[] messageParts = rawMessage.split("-n");
        for (int i = 0; i < messageParts.length; i++) {
            String line = messageParts[i];
            String coloredLine = chatHex(line);
            // The prefix is expected to arrive already coloured, since only the line is passed
            // through chatHex here.
            String fullLine = (i == 0 ? prefix + " " : "") + coloredLine;

            TextComponent component = new TextComponent();
            // A URL runs up to the next whitespace, so any punctuation attached to it becomes part
            // of the link.
            Matcher urlMatcher = Pattern.compile("(https?://\\S+)").matcher(fullLine);
            int lastEnd = 0;

            while (urlMatcher.find()) {
                String before = fullLine.substring(lastEnd, urlMatcher.start());
                component.addExtra(TextComponent.fromLegacy(before));

                String url = urlMatcher.group(1);
                TextComponent linkComponent = new TextComponent(url);
                linkComponent.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                linkComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(TextComponent.fromLegacy(chatHex(hoverText))).create()));
                linkComponent.setUnderlined(true);
                component.addExtra(linkComponent);

                lastEnd = urlMatcher.end();
            }

            // This sends the text after the last link, or the whole line when it has no link.
            if (lastEnd < fullLine.length()) {
                String after = fullLine.substring(lastEnd);
                component.addExtra(TextComponent.fromLegacy(after));
            }

            // The message goes to online players only; the console does not receive it.
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.spigot().sendMessage(component);
            }
        }
    }

}
