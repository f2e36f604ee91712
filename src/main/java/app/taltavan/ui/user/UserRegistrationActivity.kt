package app.taltavan.ui.user

import androidx.appcompat.app.AppCompatActivity

/** A destination whose own features are not part of this tree: it only opens. */
class UserRegistrationActivity : AppCompatActivity()
