/*
 * Defines an empty view model that adds nothing to BaseViewModel.
 */
package com.telrirex.aii.viewmodel

import com.telrirex.aii.base.viewmodel.BaseViewModel

class PictureInfoViewModel:BaseViewModel() {

}
