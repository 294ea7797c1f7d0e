package com.sytaza.bsq.ui.sheet;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextOverflow;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import com.sytaza.bsq.api.AudioData;
import com.sytaza.bsq.api.AudioParameter;
import com.sytaza.bsq.api.TimbreProductEntity;
import com.sytaza.bsq.layout.timbre.TimbreModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Content of a BoxWithConstraints sheet. Background is always drawn; over it goes either the input
 * column or the Setting panel, chosen by isInputDelegate.
 */
final class TimbreSheetContent implements Function3<BoxWithConstraintsScope, Composer, Integer, Unit> {
    private final TimbreProductEntity target;
    private final MutableState<Boolean> isInputDelegate;
    private final MutableState<AudioData> audioDelegate;
    private final MutableState<String> modeDelegate;
    private final MutableState<AudioParameter> parameterDelegate;
    private final MutableState<Boolean> sendFlagDelegate;
    private final Ref.ObjectRef<CoroutineScope> scopeRef;
    private final TimbreModel timbreModel;

    TimbreSheetContent(TimbreProductEntity target, MutableState<Boolean> isInputDelegate,
            MutableState<AudioData> audioDelegate, MutableState<String> modeDelegate,
            MutableState<AudioParameter> parameterDelegate, MutableState<Boolean> sendFlagDelegate,
            Ref.ObjectRef<CoroutineScope> scopeRef, TimbreModel timbreModel) {
        this.target = target;
        this.isInputDelegate = isInputDelegate;
        this.audioDelegate = audioDelegate;
        this.modeDelegate = modeDelegate;
        this.parameterDelegate = parameterDelegate;
        this.sendFlagDelegate = sendFlagDelegate;
        this.scopeRef = scopeRef;
        this.timbreModel = timbreModel;
    }

    @Override
    public Unit invoke(BoxWithConstraintsScope boxScope, Composer composer, Integer changed) {
        invoke(boxScope, composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(BoxWithConstraintsScope boxScope, Composer composer, int changed) {
        // When the caller leaves the scope's state bits open, ask the composer whether boxScope
        // changed and record the answer in dirty.
        int dirty = (changed & 14) == 0 ? changed | (composer.changed(boxScope) ? 4 : 2) : changed;
        // Skips the body only when boxScope is reported unchanged and the composer allows
        // skipping.
        if ((dirty & 91) == 18 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Full width and 90% of the available height, anchored to the bottom end.
            Modifier modifier = boxScope.align(SizeKt.fillMaxWidth$default(SizeKt.fillMaxHeight((Modifier) Modifier.Companion_2,
                    0.9F), 0.0F, 1, null), Alignment.Companion_2.getBottomEnd());
            boolean isInput = TimbreKt.TimbreSheet$lambda$38(isInputDelegate);
            composer.startReplaceGroup(-782515565);
            MutableState<Boolean> isInputState = isInputDelegate;
            // The callback is created on first composition only and reused after that. It touches
            // nothing but the isInputDelegate field, so the reused instance stays valid.
            Object rememberedInputChange = composer.rememberedValue();
            if (rememberedInputChange == Composer.Companion_2.getEmpty()) {
                rememberedInputChange = (Function1<Boolean, Unit>) value -> {
                    TimbreKt.TimbreSheet$lambda$39(isInputState, value);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(rememberedInputChange);
            }
            Function1<Boolean, Unit> onInputChange = (Function1<Boolean, Unit>) rememberedInputChange;
            composer.endReplaceGroup();
            // Background is composed whichever branch follows, so it stays behind both the input
            // column and Setting.
            TimbreKt.Background(modifier, isInput, onInputChange, target, composer, 4480, 0);

            if (TimbreKt.TimbreSheet$lambda$38(isInputDelegate)) {
                composer.startReplaceGroup(1511949169);
                Modifier modifier2 = boxScope.align((Modifier) Modifier.Companion_2,
                        Alignment.Companion_2.getBottomCenter());
                Arrangement.Vertical arrangementVertical =
                        (Arrangement.Vertical) Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(3));
                Alignment.Horizontal horizontalAlignment = Alignment.Companion_2.getCenterHorizontally();
                TimbreProductEntity target2 = this.target;
                MutableState<AudioData> audioDelegate2 = this.audioDelegate;
                MutableState<String> modeDelegate2 = this.modeDelegate;
                MutableState<AudioParameter> parameterDelegate2 = this.parameterDelegate;
                MutableState<Boolean> sendFlagDelegate2 = this.sendFlagDelegate;
                ComposerKt.sourceInformationMarkerStart(composer, -483455358,
                        "CC(Column)P(2,3,1)87@4442L61,88@4508L133:Column.kt#2w3rfo");
                MeasurePolicy measurePolicy =
                        ColumnKt.columnMeasurePolicy(arrangementVertical, horizontalAlignment, composer, 54);
                ComposerKt.sourceInformationMarkerStart(composer, -1323940314,
                        "CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh");
                int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
                CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
                Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier2);
                Function0<ComposeUiNode> constructor = ComposeUiNode.Companion_2.getConstructor();
                ComposerKt.sourceInformationMarkerStart(composer, -692256719,
                        "CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp");
                // Fails fast if the composer's applier is not an Applier.
                if (!(composer.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                }
                composer.startReusableNode();
                // New nodes are built on first insertion; on recomposition the existing node is
                // reused.
                if (composer.getInserting()) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                Composer nodeComposer = Updater.constructor_impl(composer);
                Updater.set_impl_2(nodeComposer, measurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
                Updater.set_impl_2(nodeComposer, currentCompositionLocalMap,
                        ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
                Function2 setCompositeKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash();
                // The key hash is applied only on insertion or when it differs from the stored
                // value, so unchanged recompositions do no extra work.
                if (nodeComposer.getInserting()
                        || !Intrinsics.areEqual(nodeComposer.rememberedValue(), Integer.valueOf(compositeKeyHash))) {
                    nodeComposer.updateRememberedValue(compositeKeyHash);
                    nodeComposer.apply(compositeKeyHash, setCompositeKeyHash);
                }
                Updater.set_impl_2(nodeComposer, materialized, ComposeUiNode.Companion_2.getSetModifier());
                ComposerKt.sourceInformationMarkerStart(composer, -384672921, "C89@4556L9:Column.kt#2w3rfo");
                ColumnScope columnScope = (ColumnScope) ColumnScopeInstance.INSTANCE;
                // With no audio yet, show an input view for the current mode; once audio is set,
                // show the transformed result instead.
                if (TimbreKt.TimbreSheet$lambda$44(audioDelegate2) == null) {
                    // Two groups open here. The inner one closes after the recorder check and the
                    // outer one closes after the text check; both must stay paired.
                    composer.startReplaceGroup(-124746567);
                    composer.startReplaceGroup(-142570941);
                    // Recorder and text are separate checks, so a mode other than "recorder" or
                    // "text" shows neither input.
                    if (Intrinsics.areEqual(TimbreKt.TimbreSheet$lambda$41(modeDelegate2), "recorder")) {
                        // 录音
                        AudioParameter parameter = TimbreKt.TimbreSheet$lambda$47(parameterDelegate2);
                        composer.startReplaceGroup(-142565357);
                        Object rememberedTextMode = composer.rememberedValue();
                        if (rememberedTextMode == Composer.Companion_2.getEmpty()) {
                            // Switching to "text" here makes the text check below pick up the new
                            // mode on the next composition.
                            rememberedTextMode = (Function0<Unit>) () -> {
                                TimbreKt.TimbreSheet$lambda$42(modeDelegate2, "text");
                                return Unit.INSTANCE;
                            };
                            composer.updateRememberedValue(rememberedTextMode);
                        }
                        Function0<Unit> onTextMode = (Function0<Unit>) rememberedTextMode;
                        composer.endReplaceGroup();

                        composer.startReplaceGroup(-142563280);
                        Object rememberedAudio = composer.rememberedValue();
                        if (rememberedAudio == Composer.Companion_2.getEmpty()) {
                            // Storing any non-null audio moves the next composition into the
                            // result branch.
                            rememberedAudio = (Function1<AudioData, Unit>) audioData -> {
                                TimbreKt.TimbreSheet$lambda$45(audioDelegate2, audioData);
                                return Unit.INSTANCE;
                            };
                            composer.updateRememberedValue(rememberedAudio);
                        }
                        Function1<AudioData, Unit> onAudio = (Function1<AudioData, Unit>) rememberedAudio;
                        composer.endReplaceGroup();
                        // Nulls are passed where InputRecorder has its own defaults.
                        TimbreKt.InputRecorder(null, target2, parameter, null, null, null, onTextMode, onAudio,
                                composer, 14156352, 57);
                    }
                    composer.endReplaceGroup();

                    // 文字
                    if (Intrinsics.areEqual(TimbreKt.TimbreSheet$lambda$41(modeDelegate2), "text")) {
                        AudioParameter parameter = TimbreKt.TimbreSheet$lambda$47(parameterDelegate2);
                        composer.startReplaceGroup(-142555561);
                        Object rememberedRecorderMode = composer.rememberedValue();
                        if (rememberedRecorderMode == Composer.Companion_2.getEmpty()) {
                            rememberedRecorderMode = (Function0<Unit>) () -> {
                                // Switches back to the recorder view on the next composition.
                                TimbreKt.TimbreSheet$lambda$42(modeDelegate2, "recorder");
                                return Unit.INSTANCE;
                            };
                            composer.updateRememberedValue(rememberedRecorderMode);
                        }
                        Function0<Unit> onRecorderMode = (Function0<Unit>) rememberedRecorderMode;
                        composer.endReplaceGroup();

                        composer.startReplaceGroup(-142553360);
                        Object rememberedAudio = composer.rememberedValue();
                        if (rememberedAudio == Composer.Companion_2.getEmpty()) {
                            rememberedAudio = (Function1<AudioData, Unit>) audioData -> {
                                TimbreKt.TimbreSheet$lambda$45(audioDelegate2, audioData);
                                return Unit.INSTANCE;
                            };
                            composer.updateRememberedValue(rememberedAudio);
                        }
                        Function1<AudioData, Unit> onAudio = (Function1<AudioData, Unit>) rememberedAudio;
                        composer.endReplaceGroup();

                        // Same wiring as the recorder, but it toggles to "recorder" instead.
                        TimbreKt.InputText(null, target2, parameter, null, null, null, onRecorderMode, onAudio,
                                composer, 14156352, 57);
                    }
                    composer.endReplaceGroup();
                } else {
                    composer.startReplaceGroup(-124110044);
                    AudioData data = TimbreKt.TimbreSheet$lambda$44(audioDelegate2);
                    // This branch is reached only after a non-null read. checkNotNull throws
                    // instead of passing a null on.
                    Intrinsics.checkNotNull(data);
                    composer.startReplaceGroup(-142548890);
                    Object rememberedClear = composer.rememberedValue();
                    if (rememberedClear == Composer.Companion_2.getEmpty()) {
                        rememberedClear = (Function0<Unit>) () -> {
                            // Clearing the audio returns the sheet to the input view for the
                            // current mode.
                            TimbreKt.TimbreSheet$lambda$45(audioDelegate2, null);
                            return Unit.INSTANCE;
                        };
                        composer.updateRememberedValue(rememberedClear);
                    }
                    Function0<Unit> onClear = (Function0<Unit>) rememberedClear;
                    composer.endReplaceGroup();

                    composer.startReplaceGroup(-142546224);
                    Object rememberedSend = composer.rememberedValue();
                    if (rememberedSend == Composer.Companion_2.getEmpty()) {
                        rememberedSend = (Function1<AudioData, Unit>) audioData -> {
                            // 发送
                            TimbreKt.TimbreSheet$lambda$45(audioDelegate2, audioData);
                            TimbreKt.TimbreSheet$lambda$51(sendFlagDelegate2, true);
                            return Unit.INSTANCE;
                        };
                        composer.updateRememberedValue(rememberedSend);
                    }
                    Function1<AudioData, Unit> onSend = (Function1<AudioData, Unit>) rememberedSend;
                    composer.endReplaceGroup();
                    TimbreKt.TransformedAudio(null, data, onClear, onSend, composer, 3520, 1);
                    composer.endReplaceGroup();
                }
                // The disclaimer always sits under the input column. softWrap is off with maxLines
                // 1, so long text is cut with an ellipsis.
                TextKt.Text__4IGK_g("AI语音合成仅限合法娱乐使用，禁止欺诈、误导及其他非法用途。",
                        null, 0L, TextUnitKt.getSp(12), null, FontWeight.Companion.getW400(), null, 0L, null, null, 0L,
                        TextOverflow.Companion.getEllipsis_gIe3tQ8(), false, 1, 0, null, null, composer, 199686, 3120,
                        120790);
                // These ends close the markers and the node opened above, in reverse order. Every
                // start must keep its matching end.
                ComposerKt.sourceInformationMarkerEnd(composer);
                composer.endNode();
                ComposerKt.sourceInformationMarkerEnd(composer);
                ComposerKt.sourceInformationMarkerEnd(composer);
                ComposerKt.sourceInformationMarkerEnd(composer);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(1513464728);
                Modifier modifier3 = boxScope.align((Modifier) Modifier.Companion_2,
                        Alignment.Companion_2.getBottomEnd());
                // The parameter is read on each composition, so Setting always shows the latest
                // stored value.
                AudioParameter parameter2 = TimbreKt.TimbreSheet$lambda$47(parameterDelegate);
                TimbreProductEntity target3 = this.target;
                Ref.ObjectRef<CoroutineScope> scopeRef2 = this.scopeRef;
                TimbreModel timbreModel2 = this.timbreModel;
                MutableState<AudioParameter> parameterDelegate3 = this.parameterDelegate;
                MutableState<Boolean> isInputDelegate3 = this.isInputDelegate;
                // Built on each composition; it captures the fields directly rather than through
                // remember.
                Function1<AudioParameter, Unit> settingCallback = given -> onSettingParameterChanged(scopeRef2,
                        timbreModel2, target3, parameterDelegate3, isInputDelegate3, given);

                composer.startReplaceGroup(-782444895);
                MutableState<Boolean> isInputDelegate2 = isInputDelegate;
                Object rememberedShowInput = composer.rememberedValue();
                if (rememberedShowInput == Composer.Companion_2.getEmpty()) {
                    // Opens the input view without changing the stored parameter.
                    rememberedShowInput = (Function0<Unit>) () -> {
                        TimbreKt.TimbreSheet$lambda$39(isInputDelegate2, true);
                        return Unit.INSTANCE;
                    };
                    composer.updateRememberedValue(rememberedShowInput);
                }
                Function0<Unit> onShowInput = (Function0<Unit>) rememberedShowInput;
                composer.endReplaceGroup();
                TimbreKt.Setting(modifier3, target3, parameter2, null, null, settingCallback, onShowInput, composer,
                        1573440, 24);
                composer.endReplaceGroup();
            }
        }
    }

    /**
     * 设置参数
     */
    private static Unit onSettingParameterChanged(Ref.ObjectRef<CoroutineScope> scopeRef, TimbreModel timbreModel,
            TimbreProductEntity target, MutableState<AudioParameter> parameterDelegate,
            MutableState<Boolean> isInputDelegate, AudioParameter it) {
        // scopeRef.element must hold a scope before this runs. launch returns at once, so the
        // state updates below do not wait for the coroutine to finish.
        BuildersKt.launch$default((CoroutineScope) scopeRef.element, null, null,
                (Function2) new TimbreKt$TimbreSheet$3$1$3$1(timbreModel, target, it, null), 3, null);
        // The local state is updated right away, even before the launched save has finished.
        TimbreKt.TimbreSheet$lambda$48(parameterDelegate, it);
        // After any parameter change, the sheet moves on to input.
        TimbreKt.TimbreSheet$lambda$39(isInputDelegate, true);
        return Unit.INSTANCE;
    }
}
