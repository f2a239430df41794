/*
 * Item with two uses, chosen by whether the stack's tag holds TraderEditing.TAG_RECORD_TRADER. A
 * block click works out a target position and, on the server only, either spawns a trader and
 * opens its editor or passes the position to the route recording. Sneaking while recording ends
 * the recording, both on a block and in the air. While recording, m_5812_ reports true and the
 * tooltip shows the recording lines.
 */
package de.peldedor.traders.item;

import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.server.TraderEditing;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Händler-Zauberstab, ein Werkzeug mit zwei Modi:
 * <ul>
 *   <li><b>Bearbeiten</b> (Standard): Rechtsklick auf einen Block setzt einen
 *       Händler und öffnet direkt den Editor.</li>
 *   <li><b>Route aufzeichnen</b>: jeder Rechtsklick auf einen Block wird an
 *       die Aufzeichnung gemeldet; Shift+Rechtsklick beendet sie.</li>
 * </ul>
 */
public class TraderWandItem extends Item {

    public TraderWandItem(Properties properties) {
        super(properties);
    }

    /**
     * Recording is marked solely in the stack's tag through the TAG_RECORD_TRADER key, so a stack
     * without a tag is never recording.
     */
    public static boolean isRecording(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128403_(TraderEditing.TAG_RECORD_TRADER);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = ctx.m_43722_();
        // Reines Serverwerkzeug: auf dem Client nur Animation, nichts platzieren.
        if (ctx.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        // Only a ServerPlayer continues, because every TraderEditing call here takes one.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        BlockPos clicked = ctx.m_8083_();
        // If the clicked block passes m_247087_, the target is that block itself; otherwise it is
        // the neighbour one block over in the direction given by m_43719_.
        BlockPos target = ctx.m_43725_().m_8055_(clicked).m_247087_()
                ? clicked : clicked.m_121945_(ctx.m_43719_());

        // While recording, a click never spawns a trader: sneaking ends the recording with true,
        // and any other click records the target.
        if (isRecording(stack)) {
            if (player.m_36341_()) {
                TraderEditing.stopRecording(sp, true);
            } else {
                TraderEditing.recordClick(sp, stack, target);
            }
            return InteractionResult.CONSUME;
        }

        TraderEntity trader = TraderEditing.spawnFor(sp, target);
        // spawnFor can return null, in which case no editor opens but the click is still consumed.
        if (trader != null) TraderEditing.openEditor(sp, trader);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Shift + Rechtsklick in die Luft: Aufzeichnung beenden.
        if (isRecording(stack) && player.m_36341_()) {
            if (player instanceof ServerPlayer sp) {
                TraderEditing.stopRecording(sp, true);
            }
            // The recording is stopped only on the server, and level.f_46443_ is passed so each
            // side builds its result from its own flag.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // Without recording and sneaking, use in the air does nothing beyond handing the stack
        // back.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return isRecording(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (isRecording(stack)) {
            tooltip.add(Component.m_237115_("item.kobasetraders.trader_wand.recording")
                    .m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237115_("item.kobasetraders.trader_wand.recording_hint")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237115_("item.kobasetraders.trader_wand.hint_spawn")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.kobasetraders.trader_wand.hint_edit")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
