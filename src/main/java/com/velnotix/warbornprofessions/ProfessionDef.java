package com.velnotix.warbornprofessions;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * One profession as configured: what it is called, how to draw it, which targets it gates, and how
 * to buy it.
 *
 * @param gates keyed by action. Missing actions gate nothing.
 */
public record ProfessionDef(
        String id,
        String display,
        ChatFormatting color,
        Map<GateAction, Matcher> gates,
        String description,
        List<String> icons,
        int cost,
        boolean buyable,
        List<String> onBuy,
        List<String> onAbandon) {

    /** Whether this profession gates the given target, leaving out never-gated entries. */
    public boolean gates(GateAction action, GateTarget target) {
        // A missing action has no matcher and gates nothing.
        Matcher matcher = gates.get(action);
        // The never-gate list is read on each call, so editing or reloading it takes effect
        // without rebuilding the matchers.
        return matcher != null && matcher.matches(target, ProfessionConfig.neverGate());
    }

    /** The matcher for an action, empty when it gates nothing. */
    public Matcher gate(GateAction action) {
        // Returns Matcher.EMPTY rather than null for actions with no gate.
        return gates.getOrDefault(action, Matcher.EMPTY);
    }
}
