/*
 * Three AI goals drive the trader, and each keeps a reference to its TraderEntity. Trade runs
 * while m_7962_ returns a customer: it halts the navigation once when it starts and turns the head
 * towards that player every tick. Move runs only while there is no customer. On each tick it
 * re-reads trader.data().behaviour and then chooses one course: stand still while sleeping, walk
 * home outside opening hours, or follow the STATIONARY, AREA or ROUTE mode. Look points the head
 * at a player found within 8.0 unless looking is switched off or the trader sleeps. Move keeps its
 * wait, repath, stuck and distance fields across ticks, and all three modes share them through
 * goTo.
 */
package de.peldedor.traders.entity;

import de.peldedor.traders.model.Behaviour;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/**
 * KI-Ziele des Händlers: Handeln, Blicken und Bewegen je nach Modus
 * (stillstehen, im Bereich umherlaufen oder eine Route abwandern).
 */
final class TraderGoals {

    private TraderGoals() {}

    /** Hält während des Handels still und blickt den handelnden Spieler an. */
    static final class Trade extends Goal {
        private final TraderEntity trader;

        Trade(TraderEntity trader) {
            this.trader = trader;
            // MOVE, LOOK and JUMP are taken together here, while Move takes only MOVE and Look
            // only LOOK, so this goal overlaps with both.
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // This requires a customer, while Move's check requires none, so for the same state at
            // most one of the two can start.
            return trader.m_7962_() != null && trader.m_6084_() && !trader.m_20069_();
        }

        @Override
        public void m_8056_() {
            // This is the same navigation call that idle() uses to stand still, made once at the
            // start so the trader stops walking into the trade.
            trader.m_21573_().m_26573_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            // The customer is read again on every tick because it can turn null after the start
            // check; in that case the guard skips the look call.
            Player customer = trader.m_7962_();
            if (customer != null) {
                trader.m_21563_().m_24960_(customer, 30.0F, 30.0F);
            }
        }
    }

    /**
     * Movement goal for the ticks without a customer. wait counts down pause ticks, repath counts
     * down to the next path request, stuck counts ticks without progress, lastTarget and lastDist
     * hold the best distance reached towards the current goTo target, and areaTarget is the chosen
     * point in AREA mode.
     */
    static final class Move extends Goal {
        private final TraderEntity trader;
        private int wait;
        private int repath;
        private int stuck;
        private double lastDist = Double.MAX_VALUE;
        @Nullable
        private BlockPos lastTarget;
        @Nullable
        private BlockPos areaTarget;

        Move(TraderEntity trader) {
            this.trader = trader;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return trader.m_7962_() == null && trader.m_6084_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8041_() {
            // Clearing areaTarget makes AREA mode pick a fresh point on its next run instead of
            // resuming the old one; wait and stuck are left as they are.
            trader.m_21573_().m_26573_();
            areaTarget = null;
        }

        @Override
        public void m_8037_() {
            // Behaviour is fetched on every tick, so edits to the trader's data take effect on the
            // next tick.
            Behaviour behaviour = trader.data().behaviour;
            BlockPos home = trader.home();

            // The sleep check comes first and returns before any mode logic runs, so no counter
            // changes while the trader sleeps.
            if (trader.isSleepingNow()) {
                trader.m_21573_().m_26573_();
                return;
            }
            // Only SIGN keeps the normal mode while closed; GO_HOME and SLEEP both walk home here
            // and stand there.
            if (!trader.isOpenNow() && behaviour.closed != Behaviour.Closed.SIGN) {
                // Außerhalb der Öffnungszeit: nach Hause laufen und dort
                // stehen bleiben.
                if (!trader.isNear(home, 1.0)) {
                    // The closed-hours tolerance of 1.0 is tighter than stationary's 1.25, so a
                    // trader 1.1 from home keeps walking while closed but idles while open.
                    goTo(home, behaviour);
                } else {
                    idle(behaviour);
                }
                return;
            }

            switch (behaviour.mode) {
                case STATIONARY -> stationary(home, behaviour);
                case AREA -> area(home, behaviour);
                case ROUTE -> route(home, behaviour);
            }
        }

        /**
         * Walks back while farther than 1.25 from home and idles otherwise; route() also falls
         * back to this when there are no waypoints.
         */
        private void stationary(BlockPos home, Behaviour behaviour) {
            if (!trader.isNear(home, 1.25)) {
                goTo(home, behaviour);
            } else {
                idle(behaviour);
            }
        }

        /** Stehen bleiben und, sofern kein Spieler in der Nähe ist oder der Blick aus ist, zur Heimatausrichtung drehen. */
        private void idle(Behaviour behaviour) {
            trader.m_21573_().m_26573_();
            // Resetting stuck stops later goTo calls from counting the time spent standing as
            // missing progress.
            stuck = 0;
            // Ist ein Spieler in der Nähe und der Blick an, übernimmt das
            // Blick-Ziel die Ausrichtung.
            if (trader.m_9236_().m_45930_(trader, 8.0) == null
                    || !behaviour.lookAtPlayers) {
                // The yaw moves towards homeYaw through m_14148_ with a step of 10.0F and is
                // copied into f_20883_, and f_20885_ is approached the same way, so the trader
                // settles facing homeYaw at its stand.
                float yaw = Mth.m_14148_(trader.m_146908_(), behaviour.homeYaw, 10.0F);
                trader.m_146922_(yaw);
                trader.f_20883_ = yaw;
                trader.f_20885_ = Mth.m_14148_(trader.f_20885_, behaviour.homeYaw, 10.0F);
            }
        }

        /**
         * AREA cycle: pick a walkable point inside the circle, walk to it, then pause. Being more
         * than half a block beyond the radius sends the trader home first.
         */
        private void area(BlockPos home, Behaviour behaviour) {
            // Außerhalb des Kreises: erst wieder hineinlaufen.
            if (!trader.isNear(home, behaviour.radius + 0.5)) {
                // Dropping the target means a fresh point is picked once the trader is back
                // inside.
                areaTarget = null;
                goTo(home, behaviour);
                return;
            }
            if (wait > 0) {
                wait--;
                return;
            }
            if (areaTarget == null) {
                areaTarget = pickInArea(home, behaviour.radius);
                if (areaTarget == null) {
                    // When all 12 tries fail, the next pick is attempted after 20 ticks.
                    wait = 20;
                    return;
                }
                // A repath of 0 makes the first goTo call request a path at once, and the cleared
                // counters measure progress from scratch for the new point.
                repath = 0;
                stuck = 0;
                lastDist = Double.MAX_VALUE;
            }
            goTo(areaTarget, behaviour);
            // Arriving within 1.0 and going more than 100 ticks without progress both end the leg.
            // The pause that follows is waitSeconds*20 ticks plus a random extra from
            // m_188503_(41).
            if (trader.isNear(areaTarget, 1.0) || stuck > 100) {
                areaTarget = null;
                trader.m_21573_().m_26573_();
                wait = behaviour.waitSeconds * 20 + trader.m_217043_().m_188503_(41);
            }
        }

        /**
         * ROUTE cycle: walk to the waypoint at routeIndex, pause on arrival, then call
         * advanceRoute when the pause ends.
         */
        private void route(BlockPos home, Behaviour behaviour) {
            if (behaviour.waypoints.isEmpty()) {
                stationary(home, behaviour);
                return;
            }
            if (wait > 0) {
                wait--;
                // The route advances only when the pause reaches zero, not on arrival, so
                // routeIndex points at the reached waypoint for the whole pause.
                if (wait == 0) {
                    trader.advanceRoute();
                    stuck = 0;
                    lastDist = Double.MAX_VALUE;
                }
                return;
            }
            // routeIndex is capped at the last waypoint in case the list shrank; for example,
            // index 5 with 3 waypoints uses index 2.
            BlockPos wp = behaviour.waypoints.get(Math.min(trader.routeIndex, behaviour.waypoints.size() - 1));
            if (trader.isNear(wp, 1.25)) {
                trader.m_21573_().m_26573_();
                trader.waypointsReached++;
                // Math.max keeps at least one tick of pause, so the advance still happens when
                // waitSeconds is 0.
                wait = Math.max(1, behaviour.waitSeconds * 20);
                return;
            }
            goTo(wp, behaviour);
            // Wegpunkt unerreichbar (Weg versperrt) -> nach ~30 Sekunden weiter.
            if (stuck > 600) {
                trader.advanceRoute();
                stuck = 0;
                lastDist = Double.MAX_VALUE;
            }
        }

        /**
         * Compares squared distance to the block centre; only a drop of more than 0.01 counts as
         * progress and resets stuck. A new target starts afresh, so the distance to an earlier one
         * (home while closed, say) is not taken as the mark to beat.
         */
        private void goTo(BlockPos pos, Behaviour behaviour) {
            Vec3 target = Vec3.m_82539_(pos);
            double dist = trader.m_20182_().m_82557_(target);
            if (!pos.equals(lastTarget)) {
                lastTarget = pos;
                lastDist = Double.MAX_VALUE;
            }
            if (dist < lastDist - 0.01) {
                lastDist = dist;
                stuck = 0;
            } else {
                stuck++;
            }
            // A path is requested again every 40 ticks, or earlier when the navigation's m_26571_
            // is true.
            if (--repath <= 0 || trader.m_21573_().m_26571_()) {
                repath = 40;
                trader.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, behaviour.speed);
            }
        }

        /**
         * Tries 12 random points around home. Taking the square root of the random value spreads
         * the points evenly over the disc instead of bunching them near the centre. The distance
         * is radius - 0.5 with a floor of 0.5, so radius 6 reaches up to 5.5. Each point is
         * scanned from 3 blocks above to 3 below home, the first WALKABLE position is returned,
         * and null comes back after 12 misses.
         */
        @Nullable
        private BlockPos pickInArea(BlockPos home, int radius) {
            RandomSource random = trader.m_217043_();
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int attempt = 0; attempt < 12; attempt++) {
                double angle = random.m_188500_() * Math.PI * 2;
                double radialDist = Math.sqrt(random.m_188500_()) * Math.max(0.5, radius - 0.5);
                int x = home.m_123341_() + Mth.m_14107_(Math.cos(angle) * radialDist + 0.5);
                int z = home.m_123343_() + Mth.m_14107_(Math.sin(angle) * radialDist + 0.5);
                for (int dy = 3; dy >= -3; dy--) {
                    cursor.m_122178_(x, home.m_123342_() + dy, z);
                    if (WalkNodeEvaluator.m_77604_(trader.m_9236_(), cursor.m_122032_())
                            == BlockPathTypes.WALKABLE) {
                        return cursor.m_7949_();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Dreht den Kopf zum nächsten Spieler im Umkreis.
     */
    static final class Look extends Goal {
        private final TraderEntity trader;
        @Nullable
        private Player target;

        Look(TraderEntity trader) {
            this.trader = trader;
            m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Schlafend oder mit abgeschaltetem Blick bleibt der Kopf still.
            if (!trader.data().behaviour.lookAtPlayers || trader.isSleepingNow()) return false;
            // The player found is kept in target so the continue check and the tick use the same
            // one.
            target = trader.m_9236_().m_45930_(trader, 8.0);
            return target != null && !target.m_5833_();
        }

        @Override
        public boolean m_8045_() {
            // Looking continues only while the target passes m_6084_, m_20280_ stays under 100.0,
            // and looking remains on with the trader awake.
            return target != null && target.m_6084_()
                    && trader.m_20280_(target) < 100.0
                    && trader.data().behaviour.lookAtPlayers
                    && !trader.isSleepingNow();
        }

        @Override
        public void m_8041_() {
            // Clearing target drops the player, so the next start searches anew.
            target = null;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (target != null) {
                trader.m_21563_().m_24946_(target.m_20185_(), target.m_20188_(), target.m_20189_());
            }
        }
    }
}
