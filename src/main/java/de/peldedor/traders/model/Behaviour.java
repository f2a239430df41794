/*
 * Mutable settings for a trader's behaviour: movement mode with home, radius and route data,
 * opening hours, handling outside those hours, protection flags and greeting lines. isOpenAt
 * converts a world day time to minutes through Clock and checks the open window, and it returns
 * true whenever hours are off. toTag and fromTag convert to and from a compound tag; fromTag fills
 * in defaults for missing keys and clamps ranges, and copy is a round trip through both.
 */
package de.peldedor.traders.model;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;

/**
 * Verhalten des Händlers: Modus, Standplatz, Öffnungszeiten, Begrüßung und
 * ein paar Schalter.
 */
public final class Behaviour {

    public static final int MAX_GREETING_LINES = 4;
    public static final int MAX_LINE_LENGTH = 200;

    public enum Mode { STATIONARY, AREA, ROUTE }

    public enum RouteStyle { LOOP, PING_PONG }

    /** Verhalten außerhalb der Öffnungszeit. */
    public enum Closed { SIGN, GO_HOME, SLEEP }

    public enum Greeting { HEADER, CHAT, BOTH }

    public Mode mode = Mode.STATIONARY;
    /** Standplatz — null, solange noch keiner gesetzt ist. */
    @Nullable
    public BlockPos home;
    /** Blickrichtung, in die der Händler am Standplatz ruht (Grad). */
    public float homeYaw;

    /** Kreisradius für Modus "Bereich". */
    public int radius = 6;

    /** Wegpunkte der Route. */
    public List<BlockPos> waypoints = new ArrayList<>();
    public RouteStyle routeStyle = RouteStyle.LOOP;
    /** Haltezeit an jedem Punkt (Sekunden). */
    public int waitSeconds = 4;
    /** Laufgeschwindigkeit (0.2 schlendern – 1.0 schnell eilen). */
    public float speed = 0.5f;

    /** Öffnungszeiten an? Aus = immer geöffnet. */
    public boolean hoursEnabled;
    /** Öffnungszeit in Minuten seit Mitternacht. */
    public int openFrom = 8 * 60;
    public int openTo = 18 * 60;
    public Closed closed = Closed.SIGN;

    public boolean invulnerable = true;
    public boolean persistent = true;
    public boolean pushable;

    /** Blickt die Figur zum nächsten Spieler in der Nähe? */
    public boolean lookAtPlayers = true;

    public List<String> greeting = new ArrayList<>();
    public Greeting greetingMode = Greeting.HEADER;

    /**
     * Example: dayTime 0 is 06:00, that is 360 minutes, which lies outside 480 to 1080, so the
     * trader is closed under the default hours. openTo is exclusive, so 18:00 is already closed,
     * and equal openFrom and openTo mean always open.
     */
    public boolean isOpenAt(long dayTime) {
        return !hoursEnabled || Clock.inRange(Clock.minutesOfDay(dayTime), openFrom, openTo);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Mode", mode.name());
        // Home is written only when it is set, and fromTag turns a missing key back into null.
        if (home != null) tag.m_128365_("Home", NbtUtils.m_129224_(home));
        tag.m_128350_("HomeYaw", homeYaw);
        tag.m_128405_("Radius", radius);
        ListTag wp = new ListTag();
        // Waypoints are stored in list order, which fromTag keeps, so the route order survives
        // saving.
        for (BlockPos pos : waypoints) wp.add(NbtUtils.m_129224_(pos));
        tag.m_128365_("Waypoints", wp);
        tag.m_128359_("RouteStyle", routeStyle.name());
        tag.m_128405_("Wait", waitSeconds);
        tag.m_128350_("Speed", speed);
        tag.m_128379_("Hours", hoursEnabled);
        tag.m_128405_("OpenFrom", openFrom);
        tag.m_128405_("OpenTo", openTo);
        tag.m_128359_("Closed", closed.name());
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("Persistent", persistent);
        tag.m_128379_("Pushable", pushable);
        tag.m_128379_("LookAtPlayers", lookAtPlayers);
        ListTag lines = new ListTag();
        for (String line : greeting) lines.add(StringTag.m_129297_(line));
        tag.m_128365_("Greeting", lines);
        tag.m_128359_("GreetingMode", greetingMode.name());
        return tag;
    }

    public static Behaviour fromTag(CompoundTag tag) {
        Behaviour behaviour = new Behaviour();
        behaviour.mode = Enums.parse(Mode.class, tag.m_128461_("Mode"), Mode.STATIONARY);
        behaviour.home = tag.m_128441_("Home") ? NbtUtils.m_129239_(tag.m_128469_("Home")) : null;
        behaviour.homeYaw = tag.m_128457_("HomeYaw");
        // Radius is at least 1: a stored 0 becomes 1, and a missing key gives 6.
        behaviour.radius = tag.m_128441_("Radius") ? Math.max(1, tag.m_128451_("Radius")) : 6;
        // 10 = Compound-Tag
        for (Tag entry : tag.m_128437_("Waypoints", 10)) {
            behaviour.waypoints.add(NbtUtils.m_129239_((CompoundTag) entry));
        }
        behaviour.routeStyle = Enums.parse(RouteStyle.class, tag.m_128461_("RouteStyle"), RouteStyle.LOOP);
        // Wait is held to 0 to 600 seconds and speed to 0.2 to 1; missing keys give 4 and 0.5.
        behaviour.waitSeconds = tag.m_128441_("Wait") ? Mth.m_14045_(tag.m_128451_("Wait"), 0, 600) : 4;
        behaviour.speed = tag.m_128441_("Speed") ? Mth.m_14036_(tag.m_128457_("Speed"), 0.2f, 1f) : 0.5f;
        behaviour.hoursEnabled = tag.m_128471_("Hours");
        // Times are folded into one day; for example, -60 becomes 1380 (23:00) and 1500 becomes 60
        // (01:00).
        behaviour.openFrom = tag.m_128441_("OpenFrom") ? Math.floorMod(tag.m_128451_("OpenFrom"), 1440) : 8 * 60;
        behaviour.openTo = tag.m_128441_("OpenTo") ? Math.floorMod(tag.m_128451_("OpenTo"), 1440) : 18 * 60;
        behaviour.closed = Enums.parse(Closed.class, tag.m_128461_("Closed"), Closed.SIGN);
        // Invulnerable, Persistent and LookAtPlayers read as true when absent, while a missing
        // Pushable reads as false.
        behaviour.invulnerable = !tag.m_128441_("Invulnerable") || tag.m_128471_("Invulnerable");
        behaviour.persistent = !tag.m_128441_("Persistent") || tag.m_128471_("Persistent");
        behaviour.pushable = tag.m_128471_("Pushable");
        behaviour.lookAtPlayers = !tag.m_128441_("LookAtPlayers") || tag.m_128471_("LookAtPlayers");
        // 8 = String-Tag
        for (Tag line : tag.m_128437_("Greeting", 8)) {
            behaviour.greeting.add(line.m_7916_());
        }
        behaviour.greetingMode = Enums.parse(Greeting.class, tag.m_128461_("GreetingMode"), Greeting.HEADER);
        return behaviour;
    }

    public Behaviour copy() {
        // The copy runs through the tag round trip, so it gets the same clamping and defaults as
        // loaded data.
        return fromTag(toTag());
    }
}
