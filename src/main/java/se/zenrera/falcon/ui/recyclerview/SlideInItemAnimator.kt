package se.zenrera.falcon.ui.recyclerview

import android.support.v7.widget.DefaultItemAnimator

/**
 * Item animator that subclasses extend; animateMove and the other animations stay overridable.
 */
open class SlideInItemAnimator : DefaultItemAnimator()
