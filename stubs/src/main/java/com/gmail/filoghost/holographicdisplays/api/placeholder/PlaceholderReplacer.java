// Stand-in for HolographicDisplays' com.gmail.filoghost.holographicdisplays.api.placeholder.PlaceholderReplacer.
package com.gmail.filoghost.holographicdisplays.api.placeholder;

public interface PlaceholderReplacer {
    String update();
}
