// Replaces the removed kotlin-android-extensions synthetic properties of layout
// fragment_myinfo_layout (used by MyInfoFragment). Valid while the fragment has its view.
@file:Suppress("unused")
package kotlinx.android.synthetic.main.fragment_myinfo_layout

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.telrirex.aii.R

/**
 * Gives every Fragment read-only properties for the views of the my-info layout. Each read runs a
 * fresh findViewById on requireView(), so nothing is cached and repeated reads repeat the search.
 * Reading one before the fragment's view exists, or after it is destroyed, throws
 * IllegalStateException from requireView(). The properties extend every Fragment, not one class,
 * so they resolve on any fragment whose file imports them.
 */
inline val Fragment.tv_version: TextView get() = requireView().findViewById(R.id.tv_version)
/**
 * Typed as a plain View, so only View members are reachable without a cast.
 */
inline val Fragment.view_message: View get() = requireView().findViewById(R.id.view_message)
inline val Fragment.rl_setting: RelativeLayout get() = requireView().findViewById(R.id.rl_setting)
inline val Fragment.rl_learn_study: RelativeLayout get() = requireView().findViewById(R.id.rl_learn_study)
inline val Fragment.rl_analog_work: RelativeLayout get() = requireView().findViewById(R.id.rl_analog_work)
inline val Fragment.rl_work_people: RelativeLayout get() = requireView().findViewById(R.id.rl_work_people)
inline val Fragment.rl_about_us: RelativeLayout get() = requireView().findViewById(R.id.rl_about_us)
inline val Fragment.tv_app_permissions: TextView get() = requireView().findViewById(R.id.tv_app_permissions)
inline val Fragment.mb_mass: MaterialButton get() = requireView().findViewById(R.id.mb_mass)
inline val Fragment.tv_user_name: TextView get() = requireView().findViewById(R.id.tv_user_name)
inline val Fragment.tv_company: TextView get() = requireView().findViewById(R.id.tv_company)
inline val Fragment.tv_location: TextView get() = requireView().findViewById(R.id.tv_location)
inline val Fragment.profile_image: ImageView get() = requireView().findViewById(R.id.profile_image)
inline val Fragment.tv_pass_exam: TextView get() = requireView().findViewById(R.id.tv_pass_exam)
/**
 * Also a plain View, used as a divider line rather than a widget.
 */
inline val Fragment.line_work_people: View get() = requireView().findViewById(R.id.line_work_people)
