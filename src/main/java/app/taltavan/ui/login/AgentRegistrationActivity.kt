package app.taltavan.ui.login

import androidx.appcompat.app.AppCompatActivity

/** A destination whose own features are not part of this tree: it only opens. */
class AgentRegistrationActivity : AppCompatActivity()
