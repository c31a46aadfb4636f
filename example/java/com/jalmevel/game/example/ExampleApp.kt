package com.jalmevel.game.example

import com.jalmevel.game.agent.AgentApp

/**
 * The example game's Application: extending AgentApp is all a game does to start the SDK.
 */
class ExampleApp : AgentApp()
