/*
 * Builds a TranslateJni from a set of translate options, combining the loader, model store and
 * mapper given at construction with values read from the options. a() is passed through
 * sourceMapper, while c() and d() go in unchanged, in that order, as the two model strings.
 */
package app.translate.jni;

import com.google.mlkit.nl.translate.e_2;
import com.google.mlkit.nl.translate.internal.TranslateJni;
import com.google.mlkit.nl.translate.internal.c_2;
import com.google.mlkit.nl.translate.internal.w_2;

import common.SingleInputFunction;
import models.ModelStore;

/** Jni translator factory. */
public final class JniTranslatorFactory extends SingleInputFunction<e_2, TranslateJni> {

  private final c_2 loader;
  private final ModelStore modelStore;
  private final w_2 sourceMapper;

  public JniTranslatorFactory(
      c_2 loader,
      ModelStore modelStore,
      w_2 sourceMapper) {
    this.loader = loader;
    this.modelStore = modelStore;
    this.sourceMapper = sourceMapper;
  }

  @Override
  protected final TranslateJni create(e_2 translateOptions) {
    String sourceModel = translateOptions.c();
    String targetModel = translateOptions.d();
    return new TranslateJni(
        loader,
        this.sourceMapper.a(translateOptions.a()),
        this.modelStore,
        sourceModel,
        targetModel);
  }
}
